/*
 * Adds one footer row after the inner adapter's topics and picks the view types that TopicAdapter
 * switches on.
 */
package com.lorvidor.lazymelon.bar;

import com.lorvidor.lazymelon.adapter.BaseAdapter;
import com.lorvidor.lazymelon.adapter.DataLoader;
import com.lorvidor.lazymelon.adapter.LoadMoreNewsAdapterWrapper;
import com.lorvidor.lazymelon.ui.feed.topic.FeedTopic;
import com.zalretor.android.jarvis.R;

public class TopicAdapterWrapper extends LoadMoreNewsAdapterWrapper {

    private BaseAdapter innerAdapter;

    public TopicAdapterWrapper(BaseAdapter adapter, DataLoader dataLoader) {
        super(adapter, dataLoader);
        innerAdapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. With no topics the count is 1 and the footer shows
        // view_bar_loading; otherwise it shows my_com_loading while the inherited loading flag is
        // set, else bar_topic_nomore. For example, 3 topics give 4 items and position 3 is the
        // footer.
        if (position >= getItemCount() - 1) {
            if (getItemCount() == 1) {
                return R.layout.view_bar_loading;
            } else {
                if (loading) {
                    return R.layout.my_com_loading;
                }
                return R.layout.bar_topic_nomore;
            }
        } else {
            FeedTopic cardInfo = (FeedTopic) innerAdapter.getData().get(position);
            // 0 marks a normal topic row; a null entry gets the no-more layout instead.
            if (cardInfo != null) {
                return 0; // 正常的显示
            } else {
                return R.layout.bar_topic_nomore;
            }
        }
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + 1;
    }
}
