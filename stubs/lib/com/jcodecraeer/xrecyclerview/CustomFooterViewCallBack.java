// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview, not served here): told of the footer's
// states, under the obfuscated names the app uses: a(view) loading more, b(view) done loading,
// onSetNoMore(view, noMore).
package com.jcodecraeer.xrecyclerview;

import android.view.View;

public interface CustomFooterViewCallBack {
    void a(View yourFooterView);

    void b(View yourFooterView);

    void onSetNoMore(View yourFooterView, boolean noMore);
}
