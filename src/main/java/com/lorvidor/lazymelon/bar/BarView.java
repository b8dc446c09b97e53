/*
 * Callbacks through which a presenter hands results to the bar screen, one for each kind of
 * request; in BarPresenterImpl most failed loads arrive as empty lists.
 */
package com.lorvidor.lazymelon.bar;

import com.lorvidor.lazymelon.param.CategoryData;
import com.lorvidor.lazymelon.ui.feed.topic.TopicList;

import java.util.List;

public interface BarView {
    void onAllCategoriesLoaded(List<CategoryData> list);

    void onCategoryPageLoaded(List<CategoryData> list);

    void onTopCategoriesLoaded(List<CategoryData> list);

    void onFollowCategoryResult(int categoryId, boolean follow);

    void onFollowUserResult(long userId, boolean follow);

    void onRelatedBarsLoaded(List<CategoryData> bars);

    void onRecommendedLoaded(List<CategoryData> list);

    void onNextCategoryPageLoaded(List<CategoryData> list);

    /**
     * Receives null when the feed request fails.
     */
    void onFeedLoaded(TopicList topicList);
}
