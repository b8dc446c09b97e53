/*
 * Callbacks through which HomePresenter hands each request's result back to the home screen.
 */
package com.lorvidor.lazymelon.mvp.home;

import com.lorvidor.lazymelon.mvp.base.MvpView;
import com.lorvidor.lazymelon.network.app.CheckLatestRsp;
import com.lorvidor.lazymelon.network.app.PopupFormRsp;
import com.lorvidor.lazymelon.network.user.UserInfo;
import com.lorvidor.lazymelon.param.CategoryData;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.List;

public interface HomeView extends MvpView {

	void onFeedLoaded(List<VideoData> list);

	/**
	 * HomePresenter passes -2 when the feed came back empty and -1 when the request failed.
	 */
	void onFeedStatus(int status);

	void onCategoryFeedLoaded(List<VideoData> filteredList);

	void onUserInfo(UserInfo data);

	void onUserInfoFailed();

	void onLatestVersion(CheckLatestRsp data);

	void onCategoryInfo(CategoryData categoryData);

	void onCategoryFollowed(int categoryId, boolean follow);

	void onPopupForm(PopupFormRsp popupFormRsp);

	/**
	 * Receives the raw response array, which may be null or empty.
	 */
	void onBarCategories(CategoryData[] categoryDataList);

	void onAuthorInfo(AuthorInfoRsp data);
}
