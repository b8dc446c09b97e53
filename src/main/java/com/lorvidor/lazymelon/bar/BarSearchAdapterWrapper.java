/*
 * Adds one footer row after the wrapped adapter's items and decides each position's view type,
 * which BarSearchAdapter.onCreateViewHolder turns into a layout. Data rows get a type from their
 * symbol and category id. The footer gets a layout id chosen by emptiness and the loading flag.
 */
package com.lorvidor.lazymelon.bar;

import com.lorvidor.lazymelon.adapter.BaseAdapter;
import com.lorvidor.lazymelon.adapter.DataLoader;
import com.lorvidor.lazymelon.adapter.LoadMoreNewsAdapterWrapper;
import com.lorvidor.lazymelon.param.CategoryData;
import com.zalretor.android.jarvis.R;

public class BarSearchAdapterWrapper extends LoadMoreNewsAdapterWrapper {
    private BaseAdapter adapter;

    public BarSearchAdapterWrapper(BaseAdapter adapter, DataLoader dataLoader) {
        super(adapter, dataLoader);
        this.adapter = adapter;
    }

    /**
     * Order matters here. Symbols 6, 2 and 4 win whatever the category id is. Symbols 1, 3 and 5
     * become title types only with category id 0, and otherwise fall through to 0, a plain bar
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= (getItemCount() - 1)) {
            // Only the footer exists, meaning no data rows, so the initial loading view is shown.
            if (getItemCount() == 1) {
                return R.layout.view_bar_loading;
            }
            return loading ? R.layout.my_com_loading : R.layout.bar_topic_nomore;
        } else {
            CategoryData data = (CategoryData) adapter.getData().get(position);
            if (data != null) {
                if (data.getCategoryId() == 0 && data.getSymbol() == 5) {
                    return 1020;
                } else if (data.getSymbol() == 6) {
                    return 1021;
                } else if (data.getCategoryId() == 0 && data.getSymbol() == 1) {
                    return 1011;
                } else if (data.getSymbol() == 2) {
                    return 1012;
                } else if (data.getCategoryId() == 0 && data.getSymbol() == 3) {
                    return 1013;
                } else if (data.getSymbol() == 4) {
                    return 1014;
                } else {
                    return 0;
                }
            } else {
                // A null item is given the no-more layout.
                return R.layout.bar_topic_nomore;
            }
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + 1;
    }
}
