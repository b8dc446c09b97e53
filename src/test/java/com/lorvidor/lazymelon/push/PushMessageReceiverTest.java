package com.lorvidor.lazymelon.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lorvidor.lazymelon.CallBackActivity;
import com.lorvidor.lazymelon.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class) // the video app's Application (JarvisApplication's Umeng SDK fails to verify here)
public class PushMessageReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void receive(String move, String pushId, String... keyValues) {
        Bundle extra = new Bundle();
        extra.putString("move", move);
        extra.putString("push_id", pushId);
        extra.putString("push_from", "mi");
        for (int i = 0; i < keyValues.length; i += 2) {
            extra.putString(keyValues[i], keyValues[i + 1]);
        }
        Bundle custom = new Bundle();
        custom.putString("title", "Title+" + pushId);
        custom.putString("subtitle", "Sub");
        custom.putString("push_style", "0");
        custom.putString("push_type", "1");
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("extra", extra).putExtra("custom", custom));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCampaignPushPostsANotificationThatOpensCallBackActivity() {
        receive("open_web", "7001", "web_url", "https%3A%2F%2Fexample.org%2Fa", "extra", "{\"payload\":\"p1\"}");

        Notification posted = shadowOf(notifications).getNotification(7001);
        assertEquals("Title 7001", shadowOf(posted).getContentTitle().toString());
        Intent opened = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(CallBackActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.org/a", opened.getStringExtra("web_url"));
        assertEquals("open_web", opened.getStringExtra("action"));
    }

    @Test
    public void aCategoryPushIsShownOnce() {
        receive("open_category", "1", "category_id", "42");
        notifications.cancelAll();
        receive("open_category", "2", "category_id", "42");
        assertNull(shadowOf(notifications).getNotification(42));
    }

    @Test
    public void aVideoPushWhoseExtraIsNotJsonShowsAPlainNotification() {
        receive("open_one_video", "7003", "extra", "not+json");

        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Title 7003", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());
    }

    @Test
    public void aPushWithoutPushIdShowsNothing() {
        receive("open_web", null, "web_url", "https%3A%2F%2Fexample.org%2Fa");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aScreenOnPushWaitsForTheScreen() {
        android.os.PowerManager power = (android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        receive("open_web", "7002", "web_url", "https%3A%2F%2Fexample.org%2Fb", "extra", "{\"screen_on\":1}");
        assertEquals(0, shadowOf(notifications).size());

        shadowOf(power).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title 7002", shadowOf(shadowOf(notifications).getNotification(7002)).getContentTitle().toString());
    }
}
