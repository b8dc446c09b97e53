package com.zalretor.live.adapter.comment;

import android.support.annotation.NonNull;

import com.zalretor.live.network.entity.live_msg.Comment;

/** Binds one comment row. */
public interface HolderImp {

    void onBindViewHolder(@NonNull CommentBaseHolder holder, int position, Comment comment);
}
