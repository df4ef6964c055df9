/*
 * Empty abstract subclass of BaseFragment, the common parent for phone-module fragments.
 */
package com.solritor.phone.base;

import com.solritor.base.ui.BaseFragment;

public abstract class PhoneBaseFragment extends BaseFragment {
}
