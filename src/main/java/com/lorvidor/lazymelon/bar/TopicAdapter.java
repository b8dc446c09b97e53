/*
 * Shows a numbered list of FeedTopic rows and turns a row tap into an OnBarSelectListener call
 * with the topic id and position. The view types come from TopicAdapterWrapper: 0 for a topic,
 * view_bar_loading for the loading row, and other layout ids, which fall back to the topic row
 * layout. Binding skips any position outside the data, so footer rows added by the wrapper stay
 * unbound. Taps must pass a fast-click check and a network check before they reach the listener.
 */
package com.lorvidor.lazymelon.bar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.adapter.BaseAdapter;
import com.lorvidor.lazymelon.bar.viewholder.TopicViewHolder;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.StringFormatUtils;
import com.lorvidor.lazymelon.ui.feed.topic.FeedTopic;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;
import com.zalretor.comment.util.NetworkUtils;
import com.zalretor.record.util.FastClickChecker;

public class TopicAdapter extends BaseAdapter<FeedTopic> {

    private Context context;

    private OnBarSelectListener selectListener;

    public TopicAdapter(Context context, OnBarSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only view_bar_loading gets its own layout; 0 and every other value inflate the topic
        // row, and all of them are wrapped in TopicViewHolder.
        switch (viewType) {
            case 0:
                View topicView = LayoutInflater.from(context).inflate(R.layout.view_bar_search_topic_item, parent, false);
                return new TopicViewHolder(topicView);
            case R.layout.view_bar_loading:
                View loadingView = LayoutInflater.from(context).inflate(R.layout.view_bar_loading, parent, false);
                return new TopicViewHolder(loadingView);
            default:
                View defaultView = LayoutInflater.from(context).inflate(R.layout.view_bar_search_topic_item, parent, false);
                return new TopicViewHolder(defaultView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        if (holder instanceof TopicViewHolder) {
            bindTopicItem(holder, position);
        }
    }

    void bindTopicItem(RecyclerView.ViewHolder holder, int position) {
        // With five topics the wrapper's footer sits at position 5, which is not below the size,
        // so the method returns without binding.
        if (getData().size() <= 0 || position >= getData().size() || holder == null) {
            return;
        }
        FeedTopic topic = getData().get(position);
        TopicViewHolder topicHolder = (TopicViewHolder) holder;

        // Ranks are one-based, so position 0 shows "1.".
        topicHolder.topicOrder.setText((position + 1) + ".");
        topicHolder.topicTitle.setText(topic.getTitle());
        topicHolder.topicLookNum.setText(StringFormatUtils.formatCountShort(topic.getLookNum()) + "人观看");

        // The first three rows get opaque highlight colours for rank and title, plus a hot icon to
        // the right of the title with 8 dp padding. Later rows use translucent white and clear the
        // icon, which matters because holders are reused.
        if (position < 3) {
            topicHolder.topicOrder.setTextColor(0xffffda00);
            topicHolder.topicTitle.setTextColor(0xffffffff);
            topicHolder.topicTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bar_search_topic_hot, 0);
            topicHolder.topicTitle.setCompoundDrawablePadding(AuthorLayout.dpToPx(AppContextHolder.getAppContext(), 8.0F));
        } else {
            topicHolder.topicOrder.setTextColor(0x99ffffff);
            topicHolder.topicTitle.setTextColor(0xccffffff);
            topicHolder.topicTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // The lambda captures this bind's topic and position, so a recycled row reports what it
        // currently shows.
        topicHolder.topicAllLayout.setOnClickListener(view -> onTopicClick(topic, position, view));
    }

    private void onTopicClick(FeedTopic topic, int position, View view) {
        if (FastClickChecker.isFastClick()) {
            return;
        }
        // An offline tap only shows a toast and never reaches the listener.
        if (!NetworkUtils.isAvailable(context)) {
            Toaster.show("请检查网络设置～");
            return;
        }
        if (selectListener != null) {
            selectListener.onSelectBar(topic.getTopicId(), position);
        }
    }

    public interface OnBarSelectListener {
        void onSelectBar(String topicId, int position);
    }
}
