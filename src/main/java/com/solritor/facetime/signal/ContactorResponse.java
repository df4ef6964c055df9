/*
 * Response to the contactors endpoint, holding the list of contactors in items.
 */
package com.solritor.facetime.signal;

import com.solritor.base.network.BaseResponse;
import com.solritor.module.Contactor;

import java.util.List;

public class ContactorResponse extends BaseResponse{
    public List<Contactor> items;
}
