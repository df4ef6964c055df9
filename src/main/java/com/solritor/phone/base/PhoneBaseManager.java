/*
 * Empty subclass of BaseManager, the common parent for phone-module managers.
 */
package com.solritor.phone.base;

import com.solritor.base.manager.BaseManager;

public class PhoneBaseManager extends BaseManager {
}
