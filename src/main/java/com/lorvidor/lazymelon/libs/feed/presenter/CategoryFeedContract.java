/*
 * Pairs the feed presenter, which loads a category's videos and its category record, with the view
 * that receives both results.
 */
package com.lorvidor.lazymelon.libs.feed.presenter;

import com.lorvidor.lazymelon.libs.mvp.base.BasePresenter;
import com.lorvidor.lazymelon.libs.mvp.base.BaseView;
import com.lorvidor.lazymelon.param.CategoryData;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.List;

public interface CategoryFeedContract {
    interface Presenter extends BasePresenter {
        /**
         * The implementation hands key back unchanged to showVideos as its page argument, so the
         * view can tell which request a result answers.
         */
        void loadVideos(int key, int page, int cateId, boolean clearLast);
        void loadCategory(int cateId);
    }


    interface View extends BaseView<Presenter> {
        void showVideos(int page, List<VideoData> videos);
        void showCategory(CategoryData categoryData);
    }
}
