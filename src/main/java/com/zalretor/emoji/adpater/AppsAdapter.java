/*
 * Shows a list of AppBean entries as RecyclerView rows, each with an icon and a function name.
 * onCreateViewHolder and onBindViewHolder hand off to createAppHolder and bindApp, which inflate
 * R.layout.app_item and fill in the holder. A tap on a row first notifies the shared
 * ItemTouchListener, if one is set, and then passes the bean to its own media click listener. The
 * constructor keeps the caller's list reference rather than copying it, so getItemCount reflects
 * that same list.
 */
package com.zalretor.emoji.adpater;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.emoji.callback.ItemTouchListener;
import com.zalretor.emoji.data.AppBean;

import java.util.ArrayList;

/**
 * 描述: app列表的Adapter
 * <p>
 */
public class AppsAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts as an empty list, so a null appList gives zero rows instead of a null list in
     * getItemCount.
     */
    private ArrayList<AppBean> apps = new ArrayList<>();
    private ItemTouchListener clickListener;

    public AppsAdapter(Context context, ArrayList<AppBean> appList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (appList != null) {
            this.apps = appList;
        }
    }

    public void setClickListener(ItemTouchListener listener) {
        clickListener = listener;
    }

    @NonNull
    public AppViewHolder createAppHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder(inflater.inflate(R.layout.app_item, parent, false));
    }

    /**
     * A null entry at this position binds nothing for that row.
     */
    public void bindApp(@NonNull AppViewHolder app, int position) {
        final AppBean appBean = apps.get(position);
        if (appBean != null) {
            app.icon.setImageResource(appBean.getIcon());
            app.name.setText(appBean.getFuncName());
            // The listener captures this row's bean, so a tap always acts on the entry that was
            // bound here. The ItemTouchListener runs before the bean's own listener.
            app.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemTouched();
                    }

                    if (appBean != null && appBean.getMediaClickListener() != null) {
                        appBean.getMediaClickListener().click(appBean);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createAppHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AppViewHolder instances.
        bindApp((AppViewHolder) holder, position);
    }

    /**
     * Looks up the icon and name views once in the constructor, so each bind reuses them instead
     * of searching the row again.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
