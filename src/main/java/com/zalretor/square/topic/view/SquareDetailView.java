/*
 * Callbacks for a single post's detail screen: loading the post, liking, listing, sending and
 * deleting text or audio comments, and deleting the post. The position arguments identify which
 * comment row a delete result refers to.
 */
package com.zalretor.square.topic.view;

import com.zalretor.square.network.entity.CommentResp;
import com.zalretor.square.network.entity.LikeResp;
import com.zalretor.square.network.entity.ListBean;

public interface SquareDetailView {
    void showLikeError();
    void showCommentsLoadError();
    void showAudioCommentError(Throwable throwable);
    void showCommentSendError(Throwable throwable);
    void showComments(CommentResp data);
    void onTextCommentSent(CommentResp.CommentBean bean);
    void onAudioCommentSent(CommentResp.CommentBean bean);
    void onPostDeleted();
    void onPostDeleteFailed();
    void showSquareDetail(ListBean bean);
    void showDetailLoadError();
    void onCommentDeleted(int position);
    void showLikeResult(LikeResp result);
    void onCommentDeleteFailed(int position);
}
