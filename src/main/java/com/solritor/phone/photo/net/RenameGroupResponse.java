/*
 * Reply type for renaming groups, adding no fields to BaseResponse.
 */
package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseResponse;

public class RenameGroupResponse extends BaseResponse {
}
