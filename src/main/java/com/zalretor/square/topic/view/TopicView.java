/*
 * Callbacks a topic presenter uses to drive the post list, its paging, and its empty or error
 * states.
 */
package com.zalretor.square.topic.view;

import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.network.entity.TopicDetail;

import java.util.List;

public interface TopicView {
    void showContent();
    void showErrorState();
    void resetLoadingState();
    void appendList(List<ListBean> beanList);
    void clearForRefresh();
    void showNoMoreData();
    int getItemCount();
    void stopLoadMore();

    /**
     * Topic header and follow results; SquareFragmentView leaves these empty.
     */
    void showTopicDetail(TopicDetail topicDetail);
    void showTopicLoadError();
    void showFollowState(int state);
    void showFollowError();
}
