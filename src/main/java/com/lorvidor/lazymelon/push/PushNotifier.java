/*
 * Base class that builds and posts push notifications. A subclass calls init with the message's
 * extra and custom maps, which fills the shared fields and the CallBackActivity intent. It then
 * sets pendingIntent and calls either showNotification or loadLogoAndShow; the latter fetches a
 * logo asynchronously and calls showNotification from its callbacks. showNotification filters
 * blocked devices and bursts just after the app comes to the foreground. It then applies the
 * layout and the pin-to-top and sound settings from an extra JSON string, posts through a channel,
 * and records a key that isAlreadyShown checks.
 */
package com.lorvidor.lazymelon.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lorvidor.lazymelon.CallBackActivity;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.StackTraceUtil;
import com.lorvidor.lazymelon.param.log.PushReceive;
import com.lorvidor.lazymelon.param.log.PushShow;
import com.lorvidor.lazymelon.param.log.PushVideoError;
import com.lorvidor.lazymelon.util.AppLifecycleUtil;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.PushRecordUtils;
import com.lorvidor.lazymelon.util.StatsUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PushNotifier {

    private static String TAG = "h";

    protected String pushId;   // 推送ID
    protected String action;
    protected EMConstant.PushFrom pushFrom;

    protected String title;
    protected String subtitle;

    /**
     * Selects between the large-icon default style "0" and the custom layouts; see isDefaultStyle
     * and getLayoutId.
     */
    protected String pushStyle;
    protected String pushType;

    /**
     * These stay null until init assigns context and intent and the subclass assigns
     * pendingIntent; showNotification and buildRemoteViews read them.
     */
    protected Context context;
    protected Intent intent;
    protected PendingIntent pendingIntent;

    /**
     * Group that every channel created by ensureChannel joins on Android O and later.
     */
    private static String CHANNEL_GROUP_ID = "V8SP_0";

    /**
     * Looks up the stored record under getKeyPrefix() plus id, which is the key showNotification
     * writes after posting when it is given getKeyPrefix() as its tag.
     */
    protected boolean isAlreadyShown(String id) {
        return PushRecordUtils.isPushRecorded(MainApplication.getInstance(),getKeyPrefix() + id);
    }

    /**
     * 在此方法内部完成的是，与pushId相关的数据变量的初始化，包括context
     * @param paramsMap
     * @param customMap
     * @param notifyId
     */
    public void
    init(Map<String, String> paramsMap , Map<String, String> customMap, int notifyId) {
        // Must run before showNotification, which reads context, title, subtitle and pushStyle.
        // Title and subtitle are URL-decoded, so a literal '+' in them becomes a space.
        context = MainApplication.getInstance();
        action = paramsMap.get("move");
        pushFrom = parsePushFrom(paramsMap.get("push_from"));
        pushId = paramsMap.get("push_id");

        title = URLDecoder.decode(customMap.get("title"));
        subtitle = URLDecoder.decode(customMap.get("subtitle"));

        pushStyle = customMap.get("push_style");
        pushType = customMap.get("push_type");
        // Taken from the nested extra JSON through PushDispatcher.getPayload; it is the empty
        // string when absent or unparsable.
        payload = PushDispatcher.getPayload(paramsMap);
        // Kept as a string only; showNotification uses its own pushId argument as the system
        // notification id.
        this.notifyId = String.valueOf(notifyId);

        // Carries the routing extras to CallBackActivity; subclasses add more extras before
        // wrapping it into pendingIntent.
        intent = new Intent(context,CallBackActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("push_type", pushType);
        intent.putExtra("push_from", pushFrom);
        intent.putExtra("push_id", pushId);
        intent.putExtra("payload", payload);

        // Required because the activity is launched from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }


    protected String payload;
    protected String notifyId;

    /**
     * 显示通知
     */
    public void showNotification(String tag,String pushId, String channelId,String channelName, RemoteViews remoteViews,String extra,@Nullable Drawable image) {
        // Any failure, including a non-numeric pushId or an image that is not a BitmapDrawable,
        // ends in the catch below with nothing posted and nothing recorded.
        try {
            if (!isDeviceSupported()) {
                Log.e("push", "不能显示push，必crash");
                com.crashlytics.android.a_2.a("本机型不能显示push，必crash！");
                return;
            }
            // Burst limit tracked by the application's ad-times counter: within 15 seconds of the
            // app coming to the foreground, a push passes only while the counter is at most 2, and
            // each pass increments it. Example: foreground 10 s ago with a count of 2, the push
            // shows and the count becomes 3, so the next one in that window is dropped. After 15 s
            // the count is neither checked nor changed.
            long secondsFromForegroundToPushComes = (System.currentTimeMillis() / 1000) - (AppLifecycleUtil.foregroundStartTime / 1000);
            int pushCount = MainApplication.getInstance().getAdTimes();
            if (secondsFromForegroundToPushComes <= 15 && pushCount > 2) {
                return;
            } else if (secondsFromForegroundToPushComes <= 15 && pushCount <= 2) {
                MainApplication.getInstance().setAdTimes(pushCount + 1);
            }
            // The push id becomes the notification id through an int cast, so a later push with
            // the same id replaces the earlier notification.
            long id = Long.parseLong(pushId);

            // 震动
            long[] vibrate = {100, 200, 300, 400};

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

            builder.setContentTitle(this.title)
                    .setContentText(this.subtitle)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setShowWhen(true)
                    .setSmallIcon(context.getApplicationInfo().icon == 0 ? R.mipmap.ic_launcher_app : context.getApplicationInfo().icon);
            // Only the default style shows the logo as a large icon; custom styles show it inside
            // the RemoteViews instead.
            if (isDefaultStyle() && image != null) {
                Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
                if ( bitmap != null) {
                    builder.setLargeIcon(bitmap);
                }
            }
            builder.setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVibrate(vibrate)  //震动时间间隔（等待时间，开启震动时间长度，关闭震动时间长度...）
                    .setLights(Color.GREEN, 300, 1000)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            if (remoteViews != null) {
                builder.setCustomContentView(remoteViews);
            }
            // Pinning lives on the builder, so it is applied before build(); sound lives on the
            // Notification object, so it is applied after.
            applyJsonExtras(extra, builder);
            Notification notification = builder.build();
            applyJsonToNotification(extra, notification);

            // The channel is ensured right before every post, so on Android O and later the
            // channel id exists when notify runs.
            NotificationManager manager = ensureChannel(channelId, channelName);
            manager.notify((int)id, notification);
            // 上报显示
            StatsUtil.report(1, EMConstant.LeftCornerMarkShowSource.push);
            // Written last, so a push that fails earlier leaves no record and can show on a later
            // delivery.
            PushRecordUtils.tryRecordPush(context,tag + pushId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测机器的NotificationChannel
     */
    protected NotificationManager ensureChannel(String channelId,String channelName) {
        // On Android O and later each call registers the group and the channel again with default
        // importance; earlier versions only return the manager.
        NotificationManager manager=(NotificationManager)MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannelGroup(new NotificationChannelGroup(CHANNEL_GROUP_ID, "V8音视频"));
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(channelName);
            mChannel.setGroup(CHANNEL_GROUP_ID);
            mChannel.setShowBadge(true);
            manager.createNotificationChannel(mChannel);
        }
        return manager;
    }

    /**
     * 从服务器传过来的字符串转换成枚举类定义的数据
     */
    protected static EMConstant.PushFrom parsePushFrom(String pushFrom) {
        // Null is mapped to the empty string so the switch does not throw; null or any
        // unrecognised value, e.g. "vivo", falls to UMeng.
        switch (pushFrom == null ? "" : pushFrom) {
            case "mi":
                return EMConstant.PushFrom.Xiaomi;
            case "hw":
                return EMConstant.PushFrom.Huawei;
            case "op":
                return EMConstant.PushFrom.Oppo;
            default:
                return EMConstant.PushFrom.UMeng;
        }
    }

    /**
     * Combines the arguments with this instance's pushType, pushId and pushFrom, so it must follow
     * init.
     */
    protected void reportShow(String pageId, int categoryId, String hotId, Long vid, Long cid,String src) {EventLogger.getInstance().logEvent(new PushShow(pageId, pushType, pushId, categoryId, hotId, vid, cid, src ,String.valueOf(pushFrom)));
    }

    /**
     * 上报收到事件
     */
   protected void reportReceive(String pageId, String hotId, long vid, long cid, int category ,String objid) {
        // Like reportShow, this reads the fields set by init, so init must have run first.
        EventLogger.getInstance().logEvent(new PushReceive(pageId, hotId, Long.valueOf(vid), Long.valueOf(cid), pushId, category,
                pushType, objid, String.valueOf(pushFrom)));
    }

    /**
     * The base rule rejects only Hisense-brand devices; msg is not consulted here, and subclasses
     * can add checks.
     */
    public boolean canShowPush(Map<String, Map<String, String>> msg) {
        try {
            if ("Hisense".equalsIgnoreCase(Build.BRAND)) {
                return false;
            }
        } catch (Throwable throwable) {
        }
        return true;
    }

    /**
     * Blocklist of device and API-level combinations on which posting is refused; any match
     * returns false. Each check sits in its own try, so a null Build field stops only that check
     * and the rest still run. Hisense is listed here too, so showNotification refuses it on its
     * own.
     */
    public boolean isDeviceSupported() {

        try {
            if (Build.MANUFACTURER.toLowerCase().contains("yulong"))
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
                    return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Example: a board containing "zte" with model G720T1 on KitKat (API 19) is refused,
            // while the same model on any other API level passes.
            if (Build.BOARD.toLowerCase().contains("zte"))
                if (Build.MODEL.toUpperCase().equals("A880")
                        || Build.MODEL.toUpperCase().equals("G720T1")
                        || Build.MODEL.toUpperCase().equals("G719C")
                        || Build.MODEL.toUpperCase().equals("Q207T")
                        || Build.MODEL.equalsIgnoreCase("Grand S II LTE"))
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        return false;
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Build.BOARD.toLowerCase().equals("xiaolajiao") &&
                    Build.MODEL.toUpperCase().equals("LA2-SN") && Build.VERSION
                    .SDK_INT == Build.VERSION_CODES.KITKAT) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Build.BOARD.toUpperCase().equals("YUSUN") &&
                    Build.MODEL.toUpperCase().equals("LA2-S") && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Build.BOARD.toUpperCase().equals("ETON") &&
                    Build.MODEL.contains("Blackview P2") && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Build.BOARD.toLowerCase().equals("smartisan") &&
                    Build.MODEL.contains("OC10") && Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Build.BOARD.toLowerCase().contains("vivo") && (Build.MODEL.contains("Y51") || Build.MODEL.contains("Y31"))
                    && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Build.BOARD.equalsIgnoreCase("GiONEE"))
                if (Build.MODEL.equalsIgnoreCase("V183")
                        || Build.MODEL.equalsIgnoreCase("V188")
                        || Build.MODEL.equalsIgnoreCase("GN90001"))
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
                        return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if ("Hisense".equalsIgnoreCase(Build.BRAND)) {
                return false;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            if ("IUNI".equalsIgnoreCase(Build.BRAND)) {
                return false;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            if (Build.BRAND.equalsIgnoreCase("ZTE") && Build.MODEL.contains("GEEK")) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public void loadLogoAndShow(final String pushId, final int subCategory, final String logoUrl, final String channelId, final String channelName, final String extra) {

        // The image load is asynchronous, so showNotification runs later from the target
        // callbacks, not before this method returns. The listener only logs failures, and both of
        // its methods return false so the target still gets the result.
        ImageLoader2.with(context).load(logoUrl).listener(new RequestListener(){
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    // Builds the failure description from the stack trace plus the logo URL; when
                    // the URL is empty, it adds a NULL marker and the extra string instead.
                    String desc = "";
                    if (e != null) {
                        desc = StackTraceUtil.getStackTraceString(e);
                    }
                    if (!TextUtils.isEmpty(logoUrl)) {
                        desc = desc + ", logo = " + logoUrl;
                    } else {
                        desc = desc + ", logo = NULL!";
                        if (!TextUtils.isEmpty(extra)) {
                            desc = desc + ", extra = " + extra;
                        } else {
                            desc = desc + ", extra = NULL!";
                        }
                    }
                EventLogger.getInstance().logEvent(new PushVideoError(pushId, "", "fetch_logo_error_", PushNotifier.this.pushId, String.valueOf(pushFrom), desc));
                    Log.e(TAG, "glide push image fail: " + StackTraceUtil.getStackTraceString(e));
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return onLogoReady((Drawable)resource, model, target,dataSource,isFirstResource);
            }

            // Always returns false, so the loaded drawable continues to the target's
            // onResourceReady.
            public boolean onLogoReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                return false;
            }
        }).into(new SimpleTarget(){
            // Custom styles render the logo inside RemoteViews and pass no large icon, while the
            // default style passes the drawable itself as the large icon.
            public void showLogo(Drawable resource, Transition<? super Drawable> transition) {
                if (!isDefaultStyle()) {
                    RemoteViews remoteViews = buildRemoteViewsFromDrawable(resource,pushId,subCategory, logoUrl, channelId,channelName);
                    showNotification(getKeyPrefix(),pushId, channelId,channelName, remoteViews,extra, null);
                } else {
                    showNotification(getKeyPrefix(),pushId, channelId,channelName, null,extra,resource);
                }
            }

            @Override
            public void onResourceReady(Object resource, Transition transition) {
                showLogo((Drawable)resource, transition);
            }

            // 加载失败时显示无封面的普通通知
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                showNotification(getKeyPrefix(), pushId, channelId, channelName, null, extra, null);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
            }
        });
    }

    /**
     * A null bitmap returns null, so the caller posts the standard layout. If a view call throws,
     * the views are returned filled up to that point.
     */
    private RemoteViews buildRemoteViews(Bitmap bitmap, String pushId, int subCategory, String logoUrl,String channelId,String channelName) {
        RemoteViews remoteViews = null;
        if (bitmap == null) {   // 使用默认显示
            return remoteViews;
        }
        try {
            // Combines 24-hour digits with an AM/PM marker, so 14:05 renders as "14:05 PM".
            SimpleDateFormat datePattern = new SimpleDateFormat("HH:mm a", Locale.ENGLISH);
            String currentTime = datePattern.format(new Date(System.currentTimeMillis()));
            remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
            remoteViews.setImageViewBitmap(R.id.video_cover_img, bitmap);
            if (TextUtils.isEmpty(title)) {
                remoteViews.setTextViewText(R.id.push_title, context.getResources().getString(R.string.app_name));
            } else {
                remoteViews.setTextViewText(R.id.push_title, title);
            }

            remoteViews.setTextViewText(R.id.push_sub_title, subtitle);
            remoteViews.setTextViewText(android.support.v4.R.id.time , currentTime);
            // Clicks use the pendingIntent set by the subclass, so that intent must be assigned
            // before the logo arrives.
            remoteViews.setOnClickPendingIntent(android.support.v4.R.id.status_bar_latest_event_content,pendingIntent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return remoteViews;
    }

    private RemoteViews buildRemoteViewsFromDrawable(Drawable resource, String pushId, int categoryId, String logoUrl,String channelId,String channelName) {
        // Expects the loader to deliver a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable)resource).getBitmap();
        return buildRemoteViews(bitmap, pushId, categoryId, logoUrl,channelId,channelName);
    }

    // 根据Json数据设置Notification
    private static void applyJsonExtras(String extra, NotificationCompat.Builder builder) {
        // An empty extra or invalid JSON leaves the builder unchanged; only the pin-to-top setting
        // is read from it.
        if (TextUtils.isEmpty(extra) || builder == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject(extra);
            if (applyStickTop(json, builder)) {
                return;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据Json数据设置Notification
    private static void applyJsonToNotification(String extra, Notification notification) {
        // An empty extra or invalid JSON leaves the notification's sound settings untouched, so
        // not even the default sound is added.
        if (TextUtils.isEmpty(extra) || notification == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject(extra);
            if (!TextUtils.isEmpty(applySound(json, notification))) {
                return;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 置顶, 仅SDK版本号大于等于19时有效, 否则以正常消息发送
    private static boolean applyStickTop(JSONObject json, NotificationCompat.Builder builder) {
        try {
            // Example: stick_top=3 sets the time to now plus 259,200,000 ms and hides it, then
            // returns true. Zero, a negative value or an absent key returns false with nothing
            // changed, and below KitKat only the priority is raised.
            int stickDays = json.optInt("stick_top", 0);

            if (stickDays <= 0) {
                return false;
            }
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.e(TAG, "stick push message");
                long now = System.currentTimeMillis();
                long when = now + TimeUnit.DAYS.toMillis(stickDays);
                builder.setWhen(when);
                builder.setShowWhen(false);
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    private static String applySound(JSONObject json, Notification notification) {
        String sound_url = null;
        try {
            if (json == null) {
                sound_url = "";
            } else {
                // optString gives "" for a missing key. An empty URL, or one that Uri.parse
                // rejects, adds DEFAULT_SOUND to the defaults; otherwise the URI becomes the
                // notification's sound. The URL that was read is returned.
                sound_url = json.optString("sound_url");
            }
            if (!TextUtils.isEmpty(sound_url)) {
                Log.e(TAG, sound_url);
                Uri uriSound = null;
                try {
                    uriSound = Uri.parse(sound_url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(sound_url) && uriSound != null) {
                    notification.sound = uriSound;
                } else {
                    // 仅播放声音
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
            } else {
                // 仅播放声音
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return sound_url;
    }

    /**
     * Only the exact string "0" counts as the default style; null or any other value is treated as
     * a custom style.
     */
    public boolean isDefaultStyle() {
        return "0".equals(pushStyle);
    }

    private int getLayoutId() {
        // Styles "2" and "3" have their own layouts; "1", null and unknown values all use
        // remote_view_push_notify.
        int layoutId = R.layout.remote_view_push_notify;
        if (!isDefaultStyle()) {
            if ("1".equals(pushStyle)) {
                layoutId = R.layout.remote_view_push_notify;
            } else if ("2".equals(pushStyle)) {
                layoutId = R.layout.remote_view_push_notify_2;
            } else if ("3".equals(pushStyle)) {
                layoutId = R.layout.remote_view_push_notify_3;
            }
        }
        return layoutId;
    }

    /**
     * Empty in the base class, so records are keyed by the bare push id; subclasses override it to
     * keep their keys apart.
     */
    public String getKeyPrefix() {
        return "";
    }
}
