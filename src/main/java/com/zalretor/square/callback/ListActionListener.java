package com.zalretor.square.callback;

import com.zalretor.square.network.entity.ListBean;

/**
 * Callbacks for actions on one list item, identified by its position.
 */
public interface ListActionListener {
    void onItemClick(int position);
    void onLikeClick(int position, ListBean bean);
    void onCommentClick(int position);
    void onDeleteClick(int position);
    void onReplyClick(int position);
    void onAvatarClick(int position);
    void onShareClick(int position);
}
