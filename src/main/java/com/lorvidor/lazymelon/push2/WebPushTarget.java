package com.lorvidor.lazymelon.push2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.param.log.PushActivityClick;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;

import io.reactivex.Observable;

public class WebPushTarget extends PushTarget {
    private String webUrl;

    WebPushTarget(EMConstant.PushFrom from, String pushId, String webUrl) {
        super(from, "open_web", pushId);
        this.webUrl = webUrl;
    }

    public static WebPushTarget parseWebUri(Uri uri) {
        String webUrl = uri.getQueryParameter("web_url");
        String pushFrom = uri.getQueryParameter("push_from");
        String pushId = uri.getQueryParameter("push_id");
        return new WebPushTarget(parsePushFrom(pushFrom), pushId, webUrl);
    }

    @Override
    public Observable<PushTarget> toObservable() {
        return null;
    }

    @Override
    public void handleClick() {
        super.handleClick();

        PushActivityClick pushActivityClick = new PushActivityClick(webUrl, pushId, from);
        EventLogger.getInstance().logEvent(pushActivityClick);

        // 再试着清除通知
        NotificationManager mNotificationManager = (NotificationManager) MainApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(Integer.parseInt(pushId));
        }
    }

    @Override
    public void openTarget(Activity activity) {
        super.openTarget(activity);
        final Intent intent = new Intent(activity, CampaignActivity.class);
        intent.putExtra("url", webUrl);
        intent.putExtra("from", EMConstant.LoginPageSource.push);
        UiThreadPool.getInstance().execute(
                () -> startCampaign(activity, intent));
    }

    private static void startCampaign(Activity activity, Intent intent) {
        synchronized (MainApplication.lock) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(()
                    -> openCampaignPage(activity, intent));
        }
    }

    private static void openCampaignPage(Activity activity, Intent intent) {
        activity.overridePendingTransition(0, 0);
        ARouter.getInstance().build("/act/main")
                .withParcelable("goto", intent)
                .navigation();
        activity.finish();
    }

}
