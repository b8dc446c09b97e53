/*
 * Binds a welcome row for a chat message, filling in the sender's city, screen name and avatar
 * from the message's user.
 */
package com.zalretor.android.jarvis.section.room;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.image.GlideUtils;
import com.zalretor.android.lib.jarvis.api.ChatResponse;

import de.hdodenhof.circleimageview.CircleImageView;

public class LiveCommentWelcomeHolder extends RecyclerView.ViewHolder {
    View view;
    private final CircleImageView ava;
    private final TextView tvCommentAdress;
    private final TextView tvComment;
    private final TextView tvCommentUserName;
    private final View llCommentWelcome;

    /**
     * The views are looked up once per holder, so each bind only sets text and images.
     */
    public LiveCommentWelcomeHolder(View itemView) {
        super(itemView);
        view = itemView;
        llCommentWelcome = view.findViewById(R.id.ll_comment_welcome);
        ava = view.findViewById(R.id.iv_cm_ava);
        tvCommentAdress = view.findViewById(R.id.tv_comment_address);
        tvComment = view.findViewById(R.id.tv_comment);
        tvCommentUserName = view.findViewById(R.id.tv_comment_username);
    }

    public void initData(ChatResponse.ChatBean data) {
        // A null city name is shown as an empty field.
        tvCommentAdress.setText(data.getUser().getCity_name() == null ? "" : "" + data.getUser().getCity_name());
        // getUser() must not be null here, since each of these lines dereferences it.
        tvCommentUserName.setText(data.getUser().getScreen_name());
        // Uses the same avatar loader as LiveCommentHolder, given the user object.
        GlideUtils.loadAvatar(ava, data.getUser());
    }
}
