/*
 * Sends topic header, header errors and follow results to the TopicActivity hosting the fragment,
 * keeping the inherited list handling unchanged. Each call looks the activity up afresh and is
 * dropped when none qualifies.
 */
package com.zalretor.square.topic.view;

import com.zalretor.square.network.entity.TopicDetail;
import com.zalretor.square.ui.TopicActivity;
import com.zalretor.square.ui.TopicFragment;

public class TopicActivityView extends SquareFragmentView {
    private TopicFragment topicFragment;

    public TopicActivityView(TopicFragment topicFragment) {
        super(topicFragment);
        this.topicFragment = topicFragment;
    }

    @Override
    public void showTopicDetail(TopicDetail topicDetail) {
        TopicActivity topicActivity = getTopicActivity();
        if (topicActivity != null) {
            topicActivity.bindTopicDetail(topicDetail);
        }
    }

    @Override
    public void showTopicLoadError() {
        // The inherited method is empty, so only the activity's error view shows.
        super.showTopicLoadError();
        TopicActivity topicActivity = getTopicActivity();
        if (topicActivity != null) {
            topicActivity.showErrorView();
        }
    }

    /**
     * Returns only an attached, not-finishing TopicActivity; any other host gives null.
     */
    private TopicActivity getTopicActivity() {
        if (topicFragment != null
                && topicFragment.getActivity() != null
                && !topicFragment.getActivity().isFinishing()
                && topicFragment.getActivity() instanceof TopicActivity) {
            return (TopicActivity) topicFragment.getActivity();
        }
        return null;
    }

    @Override
    public void showFollowState(int state) {
        TopicActivity topicActivity = getTopicActivity();
        if (topicActivity != null) {
            topicActivity.updateFollowState(state);
        }
    }

    @Override
    public void showFollowError() {
        TopicActivity topicActivity = getTopicActivity();
        if (topicActivity != null) {
            topicActivity.showToast("关注失败～");
        }
    }
}
