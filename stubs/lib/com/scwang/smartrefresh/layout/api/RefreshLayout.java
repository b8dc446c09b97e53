// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served here): the refresh
// layout as the app calls it, under its obfuscated member names: c(b) refresh on/off, d(b) load-
// more on/off, e(b) and g(b) two further switches the app sets (no effect in this stand-in),
// a(decider), a(listener), c() load-more finished, getLayout().
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.impl.ScrollBoundaryDeciderAdapter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {
    RefreshLayout c(boolean enableRefresh);

    RefreshLayout d(boolean enableLoadMore);

    RefreshLayout e(boolean enabled);

    RefreshLayout g(boolean enabled);

    RefreshLayout a(ScrollBoundaryDeciderAdapter decider);

    RefreshLayout a(OnRefreshLoadMoreListener listener);

    RefreshLayout c();

    ViewGroup getLayout();
}
