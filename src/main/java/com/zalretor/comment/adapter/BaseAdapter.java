/*
 * Keeps a RecyclerView adapter's rows in one list it owns. setData replaces every row and redraws
 * everything; appendData adds rows at the end.
 */
package com.zalretor.comment.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseAdapter<T> extends RecyclerView.Adapter {

    protected List<T> dataSet = new ArrayList<>();

    public void setData(List data) {
        dataSet.clear();
        dataSet.addAll(data);
        notifyDataSetChanged();
    }

    public void appendData (List data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Taken before adding, so with 3 rows and 2 new ones the insert is reported at index 3 for
        // 2 items.
        int start = dataSet.size();
        dataSet.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public List<T> getDataSet() {
        return dataSet;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
