/*
 * Holds the GifImageView of one emoji row, looked up once from R.id.iv_gif so that EmojiAdapter
 * can rebind it directly.
 */
package com.zalretor.emoji.adpater;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalretor.android.jarvis.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * 描述: 表情的ViewHolder
 * <p>
 */
public class EmojiHolder extends RecyclerView.ViewHolder {
    public GifImageView gifView;

    public EmojiHolder(View itemView) {
        super(itemView);
        gifView = itemView.findViewById(R.id.iv_gif);
    }
}
