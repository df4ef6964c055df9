package com.solritor.phone.custom.view;

/**
 * Told when the user has pulled a PullToRefreshLayout down far enough and let go. The layout
 * stays refreshing until setPullDownRefreshComplete is called.
 */
public interface OnRefreshListener {
    /**
     * Called after the layout is already marked refreshing, so calling setPullDownRefreshComplete
     * from inside takes effect.
     */
    void onPullDownToRefresh(PullToRefreshLayout refreshView);
}
