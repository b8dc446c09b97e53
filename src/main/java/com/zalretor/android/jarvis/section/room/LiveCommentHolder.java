/*
 * Binds one chat message row: the message text goes to tv_comment and the sender's avatar goes to
 * iv_cm_ava.
 */
package com.zalretor.android.jarvis.section.room;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.image.GlideUtils;
import com.zalretor.android.lib.jarvis.api.ChatResponse;

import de.hdodenhof.circleimageview.CircleImageView;

public class LiveCommentHolder extends RecyclerView.ViewHolder {
    View view;
    TextView mTvComment;
    private final CircleImageView ava;

    public LiveCommentHolder(View itemView) {
        super(itemView);
        view = itemView;

        mTvComment = view.findViewById(R.id.tv_comment);
        ava = view.findViewById(R.id.iv_cm_ava);
    }

    public void initData(ChatResponse.ChatBean data) {
        mTvComment.setText(data.getContent());
        // loadAvatar is given the message's user object, as in LiveUserHolder, rather than the
        // avatar string that RankHolder passes.
        GlideUtils.loadAvatar(ava, data.getUser());
    }
}
