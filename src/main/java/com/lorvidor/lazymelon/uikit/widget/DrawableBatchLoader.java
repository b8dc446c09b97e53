package com.lorvidor.lazymelon.uikit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a batch of keyed images (icons by URL) and hands the ones that loaded to the callback
 * once every image of the batch has loaded or failed.
 */
public class DrawableBatchLoader {

    public interface Callback {
        void onLoaded(List<Item> items);
    }

    public static class Item {
        private final String key;
        private final String url;
        private Drawable icon;

        Item(String key, String url) {
            this.key = key;
            this.url = url;
        }

        public String getKey() {
            return key;
        }

        public Drawable getIcon() {
            return icon;
        }
    }

    private final Context context;
    private final Callback callback;
    private final List<Item> items = new ArrayList<>();
    private int pending;

    public DrawableBatchLoader(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void clear() {
        items.clear();
    }

    /** Items without a URL are skipped. */
    public void add(String key, String url) {
        if (!TextUtils.isEmpty(url)) {
            items.add(new Item(key, url));
        }
    }

    public void load() {
        final List<Item> batch = new ArrayList<>(items);
        pending = batch.size();
        if (batch.isEmpty()) {
            callback.onLoaded(new ArrayList<Item>());
            return;
        }
        for (final Item item : batch) {
            Glide.with(context).asDrawable().load(item.url).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    item.icon = resource;
                    onDone(batch);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    onDone(batch);
                }
            });
        }
    }

    private void onDone(List<Item> batch) {
        if (--pending > 0) {
            return;
        }
        List<Item> loaded = new ArrayList<>();
        for (Item item : batch) {
            if (item.icon != null) {
                loaded.add(item);
            }
        }
        callback.onLoaded(loaded);
    }
}
