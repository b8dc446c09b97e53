/*
 * Sends three requests for a video-info screen through the application's Pip client: report
 * categories, a video view request and a share notice. Each serializes a request object to JSON
 * with Gson, passes the resulting API call and an RspCall built with the expected response class
 * to asyncRequest, and receives the reply in onReturn. onReturn casts the reply to RealRsp and
 * hands its data field to the attached view; results reach mView only while it is non-null, and
 * any failure only shows a toast.
 */
package com.lorvidor.lazymelon.ui.feed.presenter;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.zalretor.android.lib.pip.req.report.ReportCateGoryReq;
import com.lorvidor.lazymelon.network.video.share.VideoShare;
import com.lorvidor.lazymelon.network.video.view.VideoDownRsp;
import com.lorvidor.lazymelon.network.video.view.VideoViewReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.ui.feed.VideoInfoFragment;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

public class VideoInfoPresenter extends BasePresenter<VideoInfoFragment> {

    /**
     * Resolved on every call rather than stored, so each request uses the client the application
     * holds at that moment.
     */
    private Pip getPip() {
        return MainApplication.getInstance().getPipClient();
    }

    //视频举报类别
    public void requestReportCategories() {
        Pip pip = getPip();
        // The request object is built with 0 and serialized to the JSON string that becomes the
        // API call's parameter.
        String param = new Gson().toJson(new ReportCateGoryReq(0));
        pip.asyncRequest(pip.getApi().reportCategory(param),
                new RspCall(ReportItemData[].class) {
                    @Override
                    public void onReturn(Object data) {
                        // Casts the reply to a raw RealRsp; the array type of its data comes only
                        // from handleResponse's declared parameter, not from a runtime check.
                        handleResponse((RealRsp) data);
                    }

                    public void handleResponse(RealRsp<ReportItemData[]> rsp) {
                        ReportItemData[] reportItemDateS = rsp.data;
                        // The view may be gone when the reply arrives, and a null mView drops the
                        // result; a null data array is passed through as it is.
                        if (mView != null) {
                            mView.showReportDialog(reportItemDateS);
                        }

                    }

                    @Override
                    public void onError(Throwable t) {
                        // The throwable is not inspected; every failure gives the same toast and
                        // the view is not told.
                        Toaster.show("网络异常");
                    }
                });

    }

    /**
     * 发送下载请求
     */
    public void requestVideoView(VideoData videoData) {
        Pip pip = getPip();
        // VideoViewReq is built from the whole VideoData and serialized the same way as the other
        // requests.
        String param = new Gson().toJson(new VideoViewReq(videoData));
        pip.asyncRequest(pip.getApi().videoView(param),
                new RspCall(VideoDownRsp.class) {
                    @Override
                    public void onReturn(Object data) {
                        handleResponse((RealRsp) data);
                    }

                    public void handleResponse(RealRsp<VideoDownRsp> rsp) {
                        VideoDownRsp videoDownRsp = rsp.data;
                        // Same null guard as the report-category reply; the VideoDownRsp goes to
                        // the view's downloadVideo unchanged.
                        if (mView != null) {
                            mView.downloadVideo(videoDownRsp);
                        }

                    }

                    @Override
                    public void onError(Throwable t) {
                        Toaster.show("网络异常");
                    }
                });

    }

    public void shareVideo(VideoData videoData) {
        // A null video returns before any request is built, so no network call is made.
        if (videoData == null) {
            return;
        }
        Pip pip = getPip();
        VideoShare videoShare = new VideoShare(videoData);
        String param = new Gson().toJson(videoShare);
        pip.asyncRequest(pip.getApi().videoShare(param),
                new RspCall(Object.class) {
                    @Override
                    public void onReturn(Object data) {
                        handleResponse((RealRsp) data);
                    }

                    // The reply body is ignored; only failures are surfaced, through the toast
                    // below.
                    public void handleResponse(RealRsp<Object> rsp) {
                    }

                    @Override
                    public void onError(Throwable t) {
                        Toaster.show("网络异常");
                    }
                });
    }


}
