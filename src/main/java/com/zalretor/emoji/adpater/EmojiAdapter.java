/*
 * Shows the emojis of one tab as rounded-corner GIF thumbnails in a RecyclerView and forwards taps
 * to a ChatInputCallback. setEmojis replaces the list and appendEmojis extends it. Both set
 * isSpecialTab from the tab type: it is false only for type 3 and true otherwise, including for a
 * null tab. Each bind starts a Glide load through ImageLoader2 and uses the view tag to drop
 * results meant for an earlier binding of a recycled holder. Taps from all instances share one
 * static timestamp, so a send within one second of the last accepted send is refused with a toast.
 */
package com.zalretor.emoji.adpater;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;
import com.zalretor.emoji.ChatInputCallback;
import com.zalretor.emoji.data.EmojiEntity;
import com.zalretor.emoji.data.EmojiTab;
import com.zalretor.emoji.util.KeyboardUtils;
import com.zalretor.libs.glide.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 单个分类下的表情Adapter
 * <p>
 */
public class EmojiAdapter extends RecyclerView.Adapter {

    private final List<EmojiEntity> emojis = new ArrayList<>();
    private ChatInputCallback emojiClickListener;
    /**
     * Read when a GIF finishes loading to decide whether it plays or stays on one frame.
     * setGifAnimEnabled rebinds all rows whenever the value changes.
     */
    private boolean gifAnimEnabled = false;
    private boolean isSpecialTab = false; //是否是特殊的表情

    /**
     * Static, so every EmojiAdapter instance shares the same one-second send throttle.
     */
    private static long lastClickTime;

    public void appendEmojis(List<EmojiEntity> emojiEntities, EmojiTab emojiTab) {
        if (emojiEntities == null) {
            return;
        }

        // The flag covers the whole adapter and follows the most recent call's tab, so appending
        // from a different tab changes it for earlier rows as well.
        if (emojiTab != null && emojiTab.getType() == 3) {
            isSpecialTab = false;
        } else {
            isSpecialTab = true;
        }

        // Duplicates are not removed; an entity appended twice shows up as two rows.
        emojis.addAll(emojiEntities);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindEmoji((EmojiHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createEmojiHolder(parent, viewType);
    }

    public void setEmojis(List<EmojiEntity> emojisList, EmojiTab emojiTab) {
        if (emojisList == null) {
            return;
        }

        if (emojiTab != null && emojiTab.getType() == 3) {
            isSpecialTab = false;
        } else {
            isSpecialTab = true;
        }

        emojis.clear();
        emojis.addAll(emojisList);
        notifyDataSetChanged();
    }

    @NonNull
    public EmojiHolder createEmojiHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout_ attributes on the root of item_emoticon are not
        // applied.
        View inflate = View.inflate(parent.getContext(), R.layout.item_emoticon, null);
        return new EmojiHolder(inflate);
    }

    public void bindEmoji(@NonNull final EmojiHolder holder, final int position) {
        // Uses a 4dp corner radius converted by KeyboardUtils.dpToPx. For example, at density 3
        // this is (int)(12 + 0.5) = 12 px.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(KeyboardUtils.dpToPx(4)));
        // Resets to the gray placeholder, so a recycled holder does not show its previous GIF
        // while the new one loads.
        holder.gifView.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.chatroom_img_gif_bg_gray));
        final String thumbnailUrl = emojis.get(position).getThumbnail_url();
        // The tag records which URL this binding expects, and the listener compares against it
        // when the load finishes.
        holder.gifView.setTag(thumbnailUrl);
        // submit() runs the load without a view target, so the listener below is what puts the
        // drawable on gifView.
        ImageLoader2.with(holder.gifView)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(options)
                .load(thumbnailUrl)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide, and the gray
                        // placeholder stays in place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // This is an identity comparison with the tag set at bind time. If the
                        // holder was rebound to another emoji, the tag holds a different string
                        // and this late result is discarded.
                        if (resource == null || holder.gifView.getTag() != thumbnailUrl) {
                            return false;
                        }
                        holder.gifView.setImageDrawable(resource);
                        if (gifAnimEnabled) {
                            resource.start();
                        } else {
                            resource.stop();
                        }
                        return false;
                    }
                }).submit();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was captured at bind time, so it is checked against the current
                // size in case the list shrank since then.
                if (position < 0 || position >= emojis.size()) {
                    return;
                }
                if (emojiClickListener != null) {
                    long time = System.currentTimeMillis();
                    // The window counts from the last accepted send, because a refused tap does
                    // not update lastClickTime. For example, sends at 0 ms and 1001 ms go through,
                    // but one at 800 ms is refused. If the context is null, the throttle is
                    // skipped.
                    if (time - lastClickTime <= 1000 && holder.itemView.getContext() != null) {
                        Toaster.show(holder.itemView.getContext(), "您发的太快了, 歇会儿再发吧");
                        return;
                    }
                    lastClickTime = time;
                    emojiClickListener.clickEmoji(position, emojis.get(position), isSpecialTab);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    public void setGifAnimEnabled(boolean isEnabled) {
        // Returns early when the value is unchanged, so no full rebind is triggered.
        if (gifAnimEnabled == isEnabled) {
            return;
        }
        gifAnimEnabled = isEnabled;
        notifyDataSetChanged();
    }

    public void setEmojiClickListener(ChatInputCallback listener) {
        emojiClickListener = listener;
    }
}
