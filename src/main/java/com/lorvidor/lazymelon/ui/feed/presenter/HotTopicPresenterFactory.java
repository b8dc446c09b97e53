/*
 * Creates the hot topic presenter for a coordinator layout and hands it out only as a
 * FeedPageView.
 */
package com.lorvidor.lazymelon.ui.feed.presenter;

import android.support.design.widget.CoordinatorLayout;

public final class HotTopicPresenterFactory {

    public static FeedPageView create(CoordinatorLayout parent) {
        return new HotTopicPresenter(parent);
    }

}
