// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served here): decides whether
// the content is at its start (may refresh) or its end (may load more).
package com.scwang.smartrefresh.layout.impl;

import android.view.View;

public class ScrollBoundaryDeciderAdapter {
    public boolean canRefresh(View content) {
        return !content.canScrollVertically(-1);
    }

    public boolean canLoadMore(View content) {
        return !content.canScrollVertically(1);
    }
}
