package com.lorvidor.lazymelon.push2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.param.log.PushCategoryClick;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;

import io.reactivex.Observable;

public class CategoryPushTarget extends PushTarget {
    private String categoryId;

    CategoryPushTarget(EMConstant.PushFrom from, String pushId, String categoryId) {
        super(from, "open_category", pushId);
        this.categoryId = categoryId;
    }

    @Override
    public Observable<PushTarget> toObservable() {
        return null;
    }

    public static CategoryPushTarget parseCategoryUri(Uri uri) {
        String categoryId = uri.getQueryParameter("category_id");
        String pushFrom = uri.getQueryParameter("push_from");
        String pushId = uri.getQueryParameter("push_id");
        return new CategoryPushTarget(parsePushFrom(pushFrom), pushId, categoryId);
    }

    @Override
    public void handleClick() {
        super.handleClick();

        PushCategoryClick pushCategoryClick = new PushCategoryClick(categoryId, pushId, from);
        EventLogger.getInstance().logEvent(pushCategoryClick);

        // 再试着清除通知
        NotificationManager mNotificationManager = (NotificationManager) MainApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(Integer.parseInt(categoryId));
        }
    }

    @Override
    public void openTarget(Activity activity) {
        super.openTarget(activity);
        final Bundle bundle = new Bundle();
        bundle.putString("from", "category");
        bundle.putInt("category_id", Integer.parseInt(categoryId));
        UiThreadPool.getInstance().execute(
                () -> startCategory(activity, bundle));
    }

    private static void startCategory(Activity activity, Bundle bundle) {
        synchronized (MainApplication.lock) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(()
                    -> openCategoryPage(activity, bundle));
        }
    }

    private static void openCategoryPage(Activity activity, Bundle bundle) {
        activity.overridePendingTransition(0, 0);
        ARouter.getInstance().build("/act/main").withString("moduleName", "feed")
                .withParcelable("goto", bundle)
                .navigation();
        activity.finish();
    }

}
