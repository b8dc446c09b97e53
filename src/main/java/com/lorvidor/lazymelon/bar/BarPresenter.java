/*
 * Operations the bar screen asks for: loading and paging categories, following categories and
 * users, searches and the topic feed, with results delivered to a BarView.
 */
package com.lorvidor.lazymelon.bar;

import android.content.Context;

public interface BarPresenter {

    /**
     * 加载所有话题分类
     */
    void loadAllCategories();

    void loadCategoryPage(int offset, int length);

    void loadTopCategories(int count);

    /**
     * 关注话题
     */
    void followCategory(int categoryId, boolean follow);


    void openUserProfile(long userId);

    void followUser(long userId, boolean follow);

    /**
     * Supplies the view that receives all results.
     */
    void attach(BarView barView, Context context);

    void search(String keyword);

    void loadRelatedBars(String keyword, int page);

    void loadRecommendCategories();

    void loadNextCategoryPage(int offset, int length);

    void loadFeed();
}
