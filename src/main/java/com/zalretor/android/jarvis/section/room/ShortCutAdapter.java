/*
 * Abstract RecyclerView adapter that shows ShortCut items as shortcut rows and passes taps to the
 * subclass's onClickShortcut. setData copies the given list into the adapter's own list and
 * redraws every row.
 */
package com.zalretor.android.jarvis.section.room;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.base.ShortCut;
import com.zalretor.android.jarvis.base.ShortCutHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ShortCutAdapter extends RecyclerView.Adapter<ShortCutHolder> {

    List<ShortCut> data = new ArrayList<>();

    @NonNull
    @Override
    public ShortCutHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates with a null parent, so the row is built without parent layout params.
        return new ShortCutHolder(View.inflate(viewGroup.getContext(), R.layout.widget_item_shortcut, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ShortCutHolder shortCutHolder, int position) {
        shortCutHolder.initData(data.get(position));
        shortCutHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the item at the position captured at bind time; each rebind replaces
                // the listener.
                onClickShortcut(data.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<ShortCut> list) {
        data.clear();
        // The adapter keeps its own list, so later changes to the list passed in are not seen
        // until setData is called again.
        data.addAll(list);
        notifyDataSetChanged();
    }

    public abstract void onClickShortcut(ShortCut s);
}
