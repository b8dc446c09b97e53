/*
 * Declares the home screen's presenter operations: main and per-category feed loading, sharing,
 * user, category and author lookups, location reporting, popup and version checks, plus a scroll
 * hook that can trigger more loading.
 */
package com.lorvidor.lazymelon.mvp.home;

import com.lorvidor.lazymelon.mvp.base.Presenter;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

public interface HomeFeedPresenter<V extends HomeView> extends Presenter<V> {

	/**
	 * Loads the videos of one category.
	 */
	void loadCategoryFeed(int categoryId);

	void loadFeed(boolean init);

	void shareVideo(VideoData videoData);

	void loadUserInfo();

	void followCategory(int categoryId, boolean follow);

	void loadCategoryInfo(int categoryId);

	void loadBarCategories();

	void loadAuthorInfo(long authorId);

	void reportLocation();

	void loadPopupForm();

	void checkLatestVersion();

	void onFeedScrolled(int position);
}
