/*
 * Fetches and submits quiz answers for the attached view, and logs quiz show and quiz over events.
 * loadDetail and submitAnswer each build a JSON body holding the question id and run the request
 * on an io thread. The result is switched to the main thread and the response payload is cast to
 * AnswerDetailResp. It then goes to onDetailReceived or onResultReceived, or on failure to
 * onNetError or onSubmitFailed. Every view callback first checks mView, so a response that arrives
 * after the view is gone is dropped. Both tracking methods start from buildTrackParams.
 */
package com.zalretor.vc.presenter;

import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.util.SlideDirections;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.login.quicklogin.EventLogger;
import com.zalretor.vc.answerview.AnswerSheetCallback;
import com.zalretor.vc.network.api.VcApi;
import com.zalretor.vc.network.entity.AnswerDetailResp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerPresenter extends BasePresenter<AnswerSheetCallback> {

    public void loadDetail(long qid) {
        // A non-positive id is ignored: no request is sent and the view gets no callback.
        if (qid <= 0) {
            return;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("qid", qid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnswerPresenter presenter = this;
        // The map step follows observeOn, so the cast runs on the main thread, and a payload of
        // another type fails with a ClassCastException that reaches showLoadError like a network
        // error.
        addSubscribe(Speedy.get()
                .appendObservalApi(VcApi.class)
                .fetchAnswerDetail(jo.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(rsp -> unwrapDetail(rsp))
                .subscribe(resp -> presenter.showDetail(resp), e -> presenter.showLoadError(e)));
    }

    private static AnswerDetailResp unwrapDetail(RealRsp rsp) throws Exception {
        return (AnswerDetailResp) rsp.data;
    }

    private void showDetail(AnswerDetailResp result) throws Exception {
        if (mView == null) {
            return;
        }

        mView.onDetailReceived(result);
    }

    private void showLoadError(Throwable e) throws Exception {
        if (mView == null) {
            return;
        }
        mView.onNetError();
    }

    /**
     * Unlike loadDetail there is no check on qid here; on failure the view receives the qid
     * through onSubmitFailed rather than the Throwable.
     */
    public void submitAnswer(long qid, String answer) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("qid", qid);
            jo.put("answer", answer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnswerPresenter presenter = this;
        addSubscribe(Speedy.get()
                .appendObservalApi(VcApi.class)
                .checkAnswer(jo.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(rsp -> unwrapSubmit(rsp))
                .subscribe(resp -> presenter.showSubmitResult(resp),
                        e -> presenter.showSubmitError(qid, e)));
    }

    private static AnswerDetailResp unwrapSubmit(RealRsp rsp) throws Exception {
        return (AnswerDetailResp) rsp.data;
    }

    private void showSubmitResult(AnswerDetailResp result) throws Exception {
        if (mView == null) {
            return;
        }

        mView.onResultReceived(result);
    }

    private void showSubmitError(long qid, Throwable e) throws Exception {
        if (mView == null) {
            return;
        }
        mView.onSubmitFailed(qid);
    }

    public void trackQuizShow(String vcId, String direction) {
        // Any direction that SlideDirections treats as a slide is logged with position slide, and
        // every other value is logged with position other.
        String pos = SlideDirections.isSlideDirection(direction) ? "slide" : "other";
        EventLogger.getInstance().logEvent("quiz_show", pos, buildTrackParams(vcId));
    }

    public void trackQuizOver(String vcId, String direction) {
        // The checks run in order down-to-up, up-to-down, left-to-right, right-to-left; the first
        // match names the style, and if none match the style is default.
        String style = SlideDirections.isDownToUp(direction) ? "up" :
                SlideDirections.isUpToDown(direction) ? "down" :
                        SlideDirections.isLeftToRight(direction) ? "left" :
                                SlideDirections.isRightToLeft(direction) ? "right" : "default";
        Map<String, Object> params = buildTrackParams(vcId);
        try {
            params.put("style", style);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventLogger.getInstance().logEvent("quiz_over", "", params);
    }

    /**
     * Each call builds a fresh map, so trackQuizOver can add style without touching other events;
     * vc is always 1 and vc_id is the given id as is.
     */
    private Map<String, Object> buildTrackParams(String vcId) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("vc_id", vcId);
            params.put("vc", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
