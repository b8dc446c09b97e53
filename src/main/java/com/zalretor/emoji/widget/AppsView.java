/*
 * Shows app entries in a four-column vertical grid inside an inflated layout. The constructor
 * builds the RecyclerView and adapter, and the adapter reads the same list that addApps grows, so
 * callers only add items and set a click listener.
 */
package com.zalretor.emoji.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalretor.android.jarvis.R;
import com.zalretor.emoji.adpater.AppsAdapter;
import com.zalretor.emoji.callback.ItemTouchListener;
import com.zalretor.emoji.data.AppBean;

import java.util.ArrayList;
import java.util.List;

public class AppsView extends RelativeLayout {
    protected View view;
    /**
     * The adapter holds this list by reference, so adding here and then notifying is enough to
     * show new entries.
     */
    private final ArrayList<AppBean> apps = new ArrayList<>();
    private ItemTouchListener listener;
    AppsAdapter adapter;

    public AppsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_apps, this);
        initView();
    }

    public AppsView(Context context) {
        this(context, null);
    }

    /**
     * The adapter is created in the constructor, so this can be called at any point after
     * construction.
     */
    public void setListener(ItemTouchListener listener) {
        this.listener = listener;
        adapter.setClickListener(listener);
    }

    public void addApps(List<AppBean> list) {
        if (list == null) {
            return;
        }

        for (AppBean app : list) {
            if (app == null) {
                continue;
            }

            // Duplicates are judged by AppBean.equals, so a second addApps with the same entries
            // adds nothing; a null list or null items are skipped.
            if (!apps.contains(app)) {
                apps.add(app);
            }
        }

        adapter.notifyDataSetChanged();
    }

    protected void initView() {
        RecyclerView gridView = view.findViewById(R.id.gv_apps);
        adapter = new AppsAdapter(getContext(), apps);
        gridView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        gridView.setAdapter(adapter);
    }
}
