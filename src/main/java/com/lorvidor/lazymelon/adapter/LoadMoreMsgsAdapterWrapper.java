/*
 * Chooses view types for a message list. The footer row works as in the parent but uses the
 * message empty layout. Every other row is mapped from its MyMsgData type to view type 1, 2 or 3.
 */
package com.lorvidor.lazymelon.adapter;

import com.lorvidor.lazymelon.param.MyMsgData;
import com.zalretor.android.jarvis.R;

public class LoadMoreMsgsAdapterWrapper extends LoadMoreNewsAdapterWrapper {

    private BaseAdapter dataAdapter;

    protected LoadMoreMsgsAdapterWrapper(BaseAdapter dataAdapter, DataLoader loader) {
        super(dataAdapter, loader);
        this.dataAdapter = dataAdapter;
    }


    @Override
    public int getItemViewType(int position) {
        // the last position is the footer: empty view, loading view or "no more" view
        if (position >= getItemCount() - 1) {
            if (getItemCount() == 1) {
                return R.layout.my_msg_empty;
            }
            if (loading) {
                return R.layout.my_com_loading;
            } else {
                return R.layout.my_msg_nomore;
            }
        } else {
            // The cast expects every item to be a MyMsgData. A type outside 1 to 5 falls back to
            // the loading layout, so the parent builds a LoadingHolder, and binding it requests
            // another page while loading is true.
            MyMsgData data = (MyMsgData) dataAdapter.getData().get(position);
            // message types 3, 4 and 5 share one view type
            if (data.getType() == 3 || data.getType() == 4 ||
                    data.getType() == 5) {
                return 3;
            } else if (data.getType() == 1) {
                return 1;
            } else if (data.getType() == 2) {
                return 2;
            } else
                return R.layout.my_com_loading;
        }
    }
}
