/*
 * Carries out TopicView calls on a SquareFragment's recycler view, adapter and loading state. Each
 * method returns quietly when the fragment or a member it needs is null. The topic header and
 * follow methods are empty here; TopicActivityView overrides them.
 */
package com.zalretor.square.topic.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.network.entity.TopicDetail;
import com.zalretor.square.ui.SquareFragment;

import java.util.List;

public class SquareFragmentView implements TopicView {
    protected SquareFragment fragment;

    public SquareFragmentView(SquareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showTopicDetail(TopicDetail topicDetail) {
        //do nothing
    }

    @Override
    public void showContent() {
        if (fragment == null || fragment.recyclerView == null) return;
        fragment.recyclerView.showRecycler();
    }

    @Override
    public void clearForRefresh() {
        if (fragment == null || fragment.squareAdapter == null) return;
        // Media controllers are reset before their items are removed; resumeMore re-enables
        // load-more that stopLoadMore may have turned off.
        fragment.resetVideoController();
        fragment.resetAudioController();
        fragment.squareAdapter.clear();
        fragment.squareAdapter.resumeMore();
    }

    @Override
    public void appendList(List<ListBean> beanList) {
        if (fragment == null || fragment.squareAdapter == null) return;
        int count = fragment.squareAdapter.getCount();
        fragment.squareAdapter.addAll(beanList);
        // loadMore runs only if items existed before this append, so the first page after a
        // refresh does not trigger it.
        if (count != 0) {
            fragment.loadMore();
        }
    }

    @Override
    public void showNoMoreData() {
        if (fragment == null || fragment.squareAdapter == null) return;
        // Chosen by adapter count: a refresh with no posts shows the empty page, while a later
        // empty page only toasts.
        if (fragment.recyclerView != null && fragment.squareAdapter.getCount() == 0) {
            fragment.recyclerView.showEmpty();
        } else {
            Toaster.show(fragment.getContext(), "没有更多数据了");
        }
    }

    @Override
    public void showTopicLoadError() {
        // do nothing
    }

    @Override
    public void stopLoadMore() {
        if(fragment == null)return;
        if (fragment.squareAdapter != null) {
            fragment.squareAdapter.stopMore();
        }

    }

    @Override
    public void showErrorState() {
        if(fragment == null)return;
        fragment.showLoading(false);
        fragment.setPageBackground(new ColorDrawable(Color.WHITE));
        if (fragment.squareAdapter == null || fragment.recyclerView == null) return;
        // With no items the whole error page shows; otherwise the items stay and load-more is
        // paused.
        if (fragment.squareAdapter.getCount() == 0) {
            fragment.recyclerView.showError();
        } else {
            fragment.squareAdapter.pauseMore();
        }
    }

    @Override
    public void resetLoadingState() {
        if (fragment == null) return;
        fragment.setPageBackground(new ColorDrawable(Color.WHITE));
        fragment.showLoading(false);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the adapter is missing, which the presenter reads as an empty list.
        if (fragment == null || fragment.squareAdapter == null) return 0;
        return fragment.squareAdapter.getCount();
    }

    @Override
    public void showFollowState(int state) {
        // do nothing
    }

    @Override
    public void showFollowError() {
        // do nothing
    }
}
