/*
 * Push target that routes a link by its path alone. It builds no source, type or id, and
 * toObservable returns null. openTarget hands the work to UiThreadPool, which posts to the main
 * looper under MainApplication.lock. "/chat" starts the room list for the given group id, and
 * "/message" opens the message page for "msg_type", defaulting to "0". "/h5_activity" goes to the
 * main screen, adding a CampaignActivity intent only when DeepLinkHandler.ownPageUrl accepts the
 * URL. After any posted route, including an unknown path, the activity is finished.
 */
package com.lorvidor.lazymelon.push2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomListFragment;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.fragment.UserMsgFragment;
import com.lorvidor.lazymelon.util.EMConstant;

import io.reactivex.Observable;

/**
 * Routes a push link by its URI path.
 */
public class PushUriRoute extends PushTarget {
    private Uri uri;

    public static PushUriRoute fromUri(Uri uri) {
        return new PushUriRoute(uri);
    }

    private PushUriRoute(Uri uri) {
        // The source, type name and push id are all null for this target.
        super(null, null, null);
        this.uri = uri;
    }

    @Override
    public Observable<PushTarget> toObservable() {
        return null;
    }

    @Override
    public void openTarget(Activity activity) {
        super.openTarget(activity);
        // A switch on a null String throws NullPointerException. A URI without a path therefore
        // returns here, without routing or finishing the activity.
        if (uri.getPath() == null) return;
        UiThreadPool.getInstance().execute(() -> dispatchOnMain(activity));
    }

    private void dispatchOnMain(Activity activity) {
        synchronized (MainApplication.lock) {
            new Handler(Looper.getMainLooper()).post(() -> routeByPath(activity));
        }
    }

    private void routeByPath(Activity activity) {
        activity.overridePendingTransition(0,0);
        // Paths other than the three cases skip straight to finish().
        switch (uri.getPath()) {
            case "/chat":
                String groupId = uri.getQueryParameter("group_id");
                Bundle bundle = new Bundle();
                bundle.putString("group_id", groupId);
                RoomListFragment.start(EMConstant.GroupChatSource.sns, bundle);
                break;
            case "/message":
                String type = uri.getQueryParameter("msg_type");
                // TextUtils.isEmpty covers both a missing and an empty "msg_type".
                UserMsgFragment.openMessage(TextUtils.isEmpty(type) ? "0" : type);
                break;
            case "/h5_activity":
                // Null when the URL is missing or not one of the app's own pages.
                String url = DeepLinkHandler.ownPageUrl(uri.getQueryParameter("url"));
                Intent intent = new Intent(activity, CampaignActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("from", EMConstant.LoginPageSource.sns);
                // An outside page is not opened: the main screen opens alone.
                ARouter.getInstance().build("/act/main")
                        .withParcelable("goto", url != null ? intent : null)
                        .navigation();
                break;
        }
        // Runs after every case and after unmatched paths alike.
        activity.finish();
    }
}
