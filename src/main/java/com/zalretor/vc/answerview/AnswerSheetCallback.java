/*
 * Callbacks that deliver an answer-sheet detail, a checked result, a submit failure or a network
 * error to the view.
 */
package com.zalretor.vc.answerview;

import com.zalretor.vc.network.entity.AnswerDetailResp;

public interface AnswerSheetCallback {

    void onSubmitFailed(long vid);

    void onResultReceived(AnswerDetailResp answer);

    void onDetailReceived(AnswerDetailResp answer);

    void onNetError();
}
