/*
 * Forwards each callback to the wrapped AnswerSheetFragment, but only while fragment.isAvailable()
 * returns true; otherwise the result is dropped without any UI or toast.
 */
package com.zalretor.vc.answerview;

import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;
import com.zalretor.vc.network.entity.AnswerDetailResp;
import com.zalretor.vc.ui.AnswerSheetFragment;
import com.zalretor.vc.util.AnswerCache;

public class AnswerSheetCallbackImpl implements AnswerSheetCallback {

    private AnswerSheetFragment fragment;

    public AnswerSheetCallbackImpl(AnswerSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDetailReceived(AnswerDetailResp answerDetail) {
        if (fragment.isAvailable()) {
            // Caching first lets loadAnswer and the option listener reuse this detail later
            // instead of fetching or submitting again.
            AnswerCache.getInstance().putAnswer(answerDetail.getQid() + "", answerDetail);
            fragment.updateAnswerView(answerDetail);
        }
    }

    @Override
    public void onNetError() {
        if (fragment.isAvailable())
            Toaster.show(fragment.getString(R.string.net_error_toast));
    }

    @Override
    public void onResultReceived(AnswerDetailResp answerDetail) {
        if (fragment.isAvailable()) {
            // showResult does its own caching and ignores a result whose qid is not the current
            // card's id.
            fragment.showResult(answerDetail);
        }
    }

    @Override
    public void onSubmitFailed(long vid) {
        if (fragment.isAvailable()) {
            fragment.showSubmitFailed(vid);
            // The fragment also shows its own retry toast in showSubmitFailed, so a failure
            // produces two toasts.
            Toaster.show(fragment.getString(R.string.net_error_toast));
        }
    }
}
