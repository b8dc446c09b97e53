/*
 * Adjusts the parent's view types for an interaction list. A lone footer shows the comment empty
 * layout. Rows that hold data alternate between view types 0 and 1. Null rows get the bar "no
 * more" layout.
 */
package com.lorvidor.lazymelon.adapter;

import com.zalretor.android.jarvis.R;

public class LoadMoreInteractAdapterWrapper<T> extends LoadMoreNewsAdapterWrapper {

    private BaseAdapter dataAdapter;

    protected LoadMoreInteractAdapterWrapper(BaseAdapter dataAdapter, DataLoader loader) {
        super(dataAdapter,loader);
        this.dataAdapter = dataAdapter;
    }


    @Override
    public int getItemViewType(int position) {
        // the last position is the footer: empty view, loading view or "no more" view
        if (position >= getItemCount() - 1) {
            if(getItemCount()==1){
                return R.layout.comment_list_empty;
            }
            if (loading) {
                return R.layout.my_com_loading;
            } else {
                return R.layout.my_msg_nomore;
            }
        } else {
            // Even positions give type 0 and odd ones type 1, so position 4 gives 0 and position 5
            // gives 1. A null entry or a null adapter selects the bar layout instead.
            T data = dataAdapter == null ? null : (T) dataAdapter.getData().get(position);
            if(data!=null)
                return (position % 2 == 0) ? 0 : 1;
            else {
                return R.layout.bar_choose_nomore;
            }
        }
    }
}
