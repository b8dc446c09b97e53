package com.zalretor.square.topic.view;

import com.zalretor.square.network.entity.CommentResp;
import com.zalretor.square.network.entity.LikeResp;
import com.zalretor.square.network.entity.ListBean;

/**
 * Callbacks for a single post's page: the post, its comment list, likes and comment count.
 */
public interface SquareDetailView {
    void showRefreshing();
    void showCommentsLoading();
    void showCommentError(Throwable throwable);
    void showDetailError(Throwable throwable);
    void showComments(CommentResp data);
    void appendComment(CommentResp.CommentBean bean);
    void prependComment(CommentResp.CommentBean bean);
    void showNoMoreComments();
    void hideLoading();
    void showSquareDetail(ListBean bean);
    void showEmptyComments();
    void onLikeChanged(int state);
    void showLikeResult(LikeResp result);
    void showCommentCount(int count);
}
