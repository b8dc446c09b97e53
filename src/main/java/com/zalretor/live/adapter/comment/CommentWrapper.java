package com.zalretor.live.adapter.comment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalretor.live.business.pullstream.liveroom.LiveRoomManager;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.voice.comment.CommentVoicePlayer;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the room's comment list: new comments follow at the bottom while the user is there;
 * when the user has scrolled up the "new messages" hint shows instead, and a tap on it scrolls down.
 */
public class CommentWrapper {

    private final RecyclerView listView;
    private final TextView newMsgView;
    private final CommentAdapter adapter = new CommentAdapter();
    private final LinearLayoutManager layoutManager;

    public CommentWrapper(RecyclerView listView, TextView newMsgView, LiveRoomManager roomUtils) {
        this.listView = listView;
        this.newMsgView = newMsgView;
        CommentBaseHolder.roomUtils = roomUtils;
        layoutManager = new LinearLayoutManager(listView.getContext());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        CommentVoicePlayer.getInstance().setAdapter(adapter);
        newMsgView.setVisibility(View.GONE);
        newMsgView.setOnClickListener(v -> scrollToBottom());
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (atBottom()) {
                    newMsgView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void append(Comment comment) {
        append(Collections.singletonList(comment));
    }

    public void append(List<Comment> comments) {
        if (comments == null || comments.isEmpty()) {
            return;
        }
        boolean follow = atBottom();
        adapter.append(comments);
        if (follow) {
            scrollToBottom();
        } else {
            newMsgView.setVisibility(View.VISIBLE);
        }
    }

    /** Removes one message by its id. */
    public void reCallMsg(String msgId) {
        Iterator<Comment> it = adapter.getComments().iterator();
        while (it.hasNext()) {
            String id = it.next().getMsgId();
            if (msgId != null && msgId.equals(id)) {
                it.remove();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Removes every message of one user. */
    public void reCallUserMsg(long uid) {
        Iterator<Comment> it = adapter.getComments().iterator();
        while (it.hasNext()) {
            if (it.next().getUid() == uid) {
                it.remove();
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void scrollToBottom() {
        newMsgView.setVisibility(View.GONE);
        if (adapter.getItemCount() > 0) {
            listView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public void release() {
        CommentVoicePlayer.getInstance().setAdapter(null);
        listView.setAdapter(null);
    }

    private boolean atBottom() {
        int last = layoutManager.findLastVisibleItemPosition();
        return last == RecyclerView.NO_POSITION || last >= adapter.getItemCount() - 1;
    }
}
