/*
 * Receives QQ share results from the Tencent SDK through IUiListener. Each callback returns early
 * when finished is true. Otherwise it logs a success or failure event when both context and
 * videoData are present, using the UGC event classes when ugc is true, and then posts a
 * WeakHandler message with what 0 for complete, 1 for error and 2 for cancel.
 */
package com.lorvidor.lazymelon.qqshare;

import android.content.Context;
import android.os.Message;

import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.param.log.ShareFail;
import com.lorvidor.lazymelon.param.log.ShareSuccess;
import com.lorvidor.lazymelon.param.log.UGCShareFail;
import com.lorvidor.lazymelon.param.log.UGCShareSuccess;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONObject;

public class QQShareListener implements WeakHandler.WeakMessageListener, IUiListener {

    private WeakHandler handler;
    private Context context;
    private VideoData videoData;
    /**
     * Selects UGCShareSuccess/UGCShareFail over ShareSuccess/ShareFail; only the three-argument
     * constructor sets it.
     */
    private boolean ugc = false;

    private boolean finished;

    /**
     * Leaves ugc false, so events are logged with the non-UGC classes.
     */
    public QQShareListener(Context context, VideoData videoData) {
        this.handler = new WeakHandler(this);
        this.context = context;
        this.videoData = videoData;
    }

    public QQShareListener(Context context, VideoData videoData, boolean ugc) {
        this.handler = new WeakHandler(this);
        this.context = context;
        this.ugc = ugc;
        this.videoData = videoData;
    }

    @Override
    public void onComplete(Object o) {
        if (finished) {
            return;
        }
        // Logging happens before the message is sent, and the SDK response object rides along in
        // msg.obj.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = o;
        if (context != null && videoData != null) {
            EventLogger.getInstance()
                    .logEvent(
                            ugc ? new UGCShareSuccess(videoData, EMConstant.ShareMethod.QQ) : new ShareSuccess(videoData, EMConstant.ShareMethod.QQ));
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onError(UiError uiError) {
        if (finished) {
            return;
        }
        if (context != null && videoData != null) {
            // The failure reason is the text error| followed by UiError.errorMessage; for example,
            // an errorMessage of timeout gives error|timeout.
            EventLogger.getInstance()
                    .logEvent(ugc ? new UGCShareFail(videoData, EMConstant.ShareMethod.QQ, "error|" + uiError.errorMessage)
                            : new ShareFail(videoData, EMConstant.ShareMethod.QQ, "error|" + uiError.errorMessage));
        }
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = uiError;
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel() {
        if (finished) {
            return;
        }
        // Cancellation is logged as a failure with the reason cancel, and the message carries no
        // object.
        if (context != null && videoData != null) {
            EventLogger.getInstance()
                    .logEvent(ugc ? new UGCShareFail(videoData, EMConstant.ShareMethod.QQ, "cancel")
                            : new ShareFail(videoData, EMConstant.ShareMethod.QQ, "cancel"));
        }

        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    @Override
    public void handleWeakMessage(Message msg) {
        // The what codes match those set by onComplete (0), onError (1) and onCancel (2). Case 0
        // expects msg.obj to be a JSONObject and case 1 a UiError; case 2 and unknown codes do
        // nothing.
        switch (msg.what) {
            case 0:
                JSONObject obj = (JSONObject) msg.obj;
                break;
            case 1:
                UiError e = (UiError) msg.obj;
                break;
            case 2:
            default:
                break;
        }
    }
}
