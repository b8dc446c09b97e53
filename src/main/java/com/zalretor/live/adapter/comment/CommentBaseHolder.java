package com.zalretor.live.adapter.comment;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.live.business.pullstream.liveroom.LiveRoomManager;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.widget.user.AudienceCardManager;
import com.zalretor.live.widget.user.star.StarView;

/**
 * A row of the live comment list (R.layout.live_item_comment): the text, the voice player and the
 * follow star. The plain form shows "name: text"; each message type's holder binds its own way.
 */
public class CommentBaseHolder extends RecyclerView.ViewHolder implements HolderImp {

    /** The room the list belongs to, set by CommentWrapper. */
    protected static LiveRoomManager roomUtils;

    public TextView tvComment;
    public View audioRoot;
    public StarView starView;
    /** Whether a name tap may open the user's card (false while a dialog owns the screen). */
    protected boolean backPressed;

    public CommentBaseHolder(View itemView, boolean backPressed) {
        super(itemView);
        this.backPressed = backPressed;
        tvComment = itemView.findViewById(R.id.tv_comment);
        audioRoot = itemView.findViewById(R.id.ll_comment_audio);
        starView = itemView.findViewById(R.id.starview_comment);
        tvComment.setVisibility(View.VISIBLE);
        audioRoot.setVisibility(View.GONE);
        starView.setVisibility(View.GONE);
    }

    public CommentBaseHolder(View itemView) {
        this(itemView, true);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentBaseHolder holder, int position, Comment comment) {
        holder.tvComment.setText(comment.getName() + "：" + comment.getText());
    }

    /** Opens the card of the comment's author. */
    protected void enterDetailFragment(Comment comment) {
        if (!backPressed || roomUtils == null || comment.getUid() == 0
                || !(itemView.getContext() instanceof FragmentActivity)) {
            return;
        }
        // As the room screens call it: the show id, then the room id.
        AudienceCardManager.getInstance().showAudienceCard(false, roomUtils.getShowId(),
                roomUtils.getRoomId(), comment.getUid(), null);

    }
}
