// Stand-in for SmartRefreshLayout 1.x (not served): what refresh/load-more listeners get to finish their work.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** Ends a running refresh: the header goes back. */
    RefreshLayout finishRefresh();

    /** Ends a running load-more: the footer goes back. */
    RefreshLayout finishLoadMore();
}
