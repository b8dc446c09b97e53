/*
 * Feeds a looping marquee of tag labels. The adapter reports Integer.MAX_VALUE items so the list
 * can scroll as if without end, and bindItem wraps each position onto the tag list with modulo.
 * Each label gets the tag text and, when the tag has exactly two colors, a left-to-right gradient
 * background with 15dp rounded corners.
 */
package com.zalretor.live.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.view.GradientBackgroundBuilder;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.live.network.entity.TagBean;

import java.util.List;

public class MarqueueAdapter extends RecyclerView.Adapter {

    private final List<TagBean> tags;

    public MarqueueAdapter(List<TagBean> tags) {
        this.tags = tags;
    }

    class MarqueueViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public MarqueueViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_marqueue);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MarqueueViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MarqueueViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_marqueue_item, parent, false);

        return new MarqueueViewHolder(inflate);
    }

    public void bindItem(MarqueueViewHolder holder, int position) {
        // Wraps the huge position onto the list: with 3 tags, position 7 shows the tag at index 1.
        // The list must hold at least one tag.
        TagBean tagBean = tags.get(position % tags.size());
        holder.textView.setText(tagBean.getContent());
        // A gradient needs a start color and an end color, so a tag whose color list is null or
        // has any count other than two skips the background.
        if (tagBean.getColor() == null || tagBean.getColor().size() != 2) {
            return;
        }
        GradientBackgroundBuilder bgBuilder = new GradientBackgroundBuilder()
                .setOrientation(GradientDrawable.Orientation.LEFT_RIGHT)
                .setCornerRadius((float) DensityUtil
                        .dpToPx(AppManger.getInstance().getApp(), 15.0F))
                .setStartColor(tagBean.getColor().get(0))
                .setEndColor(tagBean.getColor().get(1));
        holder.textView.setBackground(bgBuilder.buildGradientDrawable(true));
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }
}
