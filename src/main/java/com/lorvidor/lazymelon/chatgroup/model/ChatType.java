/*
 * Defines the Android layout resource ids used for chat rows, one per kind of row. Most kinds come
 * in pairs: a self variant for the current user's own message and a plain variant for everyone
 * else's, as GifMsg, ImageMsg and MusicMsg choose when they set layoutType.
 */
package com.lorvidor.lazymelon.chatgroup.model;

import android.support.annotation.LayoutRes;

import com.zalretor.android.jarvis.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention keeps this annotation for compile-time checks only, so nothing of it is left at
 * runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ChatType {

    @LayoutRes
    int TYPE_EMPTY = R.layout.view_chat_group_empty;

    @LayoutRes
    int TYPE_RED_PACKET = R.layout.view_chat_group_red_packet;
    @LayoutRes
    int TYPE_TIPS = R.layout.chat_group_tips;
    @LayoutRes
    int TYPE_TIME = R.layout.view_item_chat_timeline;
    @LayoutRes
    int TYPE_LIKE_TIPS = R.layout.chat_group_like_tips;


    @LayoutRes
    int TYPE_TEXT = R.layout.view_item_chat_txt;
    @LayoutRes
    int TYPE_SELF_TEXT = R.layout.view_item_chat_self_txt;

    @LayoutRes
    int TYPE_IMAGE = R.layout.view_item_chat_image;
    @LayoutRes
    int TYPE_SELF_IMAGE = R.layout.view_item_chat_self_image;

    @LayoutRes
    int TYPE_LYRIC = R.layout.view_item_chat_voice_lyric;
    @LayoutRes
    int TYPE_SELF_LYRIC = R.layout.view_item_chat_self_voice_lyric;

    @LayoutRes
    int TYPE_VOICE = R.layout.view_item_chat_voice;
    @LayoutRes
    int TYPE_SELF_VOICE = R.layout.view_item_chat_self_voice;

    @LayoutRes
    int TYPE_SUPPORT = R.layout.view_item_chat_unsup;


    /**
     * These two hold the same layout ids that GifMsg assigns, depending on whether the sender is
     * the current user.
     */
    @LayoutRes
    int TYPE_GIF = R.layout.view_item_chat_gif;
    @LayoutRes
    int TYPE_SELF_GIF = R.layout.view_item_chat_self_gif;
}
