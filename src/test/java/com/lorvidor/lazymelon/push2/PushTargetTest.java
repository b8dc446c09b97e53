package com.lorvidor.lazymelon.push2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import backend.BackendRule;

import com.lorvidor.lazymelon.push.PushMessageReceiver;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * A tapped push or a link opens its screen: the intent goes through CallBackActivity (and the
 * splash) to the main screen, which opens the push's page, video, live room or chat group.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTargetTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    @Before
    public void pointAtBackend() throws Exception {
        StartMain.pointAt(backend.server);
    }

    private static Intent tapped(String action, String... extras) {
        Intent intent = new Intent().setClassName(StartMain.PACKAGE, "com.lorvidor.lazymelon.CallBackActivity")
                .putExtra("action", action).putExtra("push_id", "7003");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** A link as a browser opens it: the activity of the manifest that takes its scheme. */
    private static Intent link(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        return view.setClassName(StartMain.PACKAGE, info.activityInfo.name);
    }

    @Test
    public void aSharedPageLinkOpensThatPage() throws Exception {
        host.open(link("lazyjp://open/h5_activity?url=http%3A%2F%2Fh5.app.example%2Fshared"));
        host.runUntil("CampaignActivity", Duration.ofSeconds(25));

        assertEquals("CampaignActivity", host.top().getClass().getSimpleName());
        assertEquals("http://h5.app.example/shared", host.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void aSharedLinkToAnOutsidePageOpensTheMainScreenOnly() throws Exception {
        host.open(link("lazyjp://open/h5_activity?url=http%3A%2F%2Fexample.org%2Fshared"));
        host.runUntil("FourFeedActivity", Duration.ofSeconds(25));
        host.runUntil("CampaignActivity", Duration.ofSeconds(2));

        assertEquals("FourFeedActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void anAdLinkOpensItsPage() throws Exception {
        host.open(link("lazyrp://open/ad_detail?module=h5&h5Url=http%3A%2F%2Fh5.app.example%2Fad"));
        host.runUntil("CampaignActivity", Duration.ofSeconds(25));

        assertEquals("http://h5.app.example/ad", host.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void anAdLinkToAnOutsidePageOpensTheMainScreenOnly() throws Exception {
        host.open(link("lazyrp://open/ad_detail?module=h5&h5Url=http%3A%2F%2Fexample.org%2Fad"));
        host.runUntil("FourFeedActivity", Duration.ofSeconds(25));
        host.runUntil("CampaignActivity", Duration.ofSeconds(2));

        assertEquals("FourFeedActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void aChatAdLinkToAnOutsidePageOpensTheChatTabWithNoPage() throws Exception {
        host.open(link("lazyrp://open/ad_detail?module=chat&h5Url=http%3A%2F%2Fexample.org%2Fchat"));
        host.runUntil("FourFeedActivity", Duration.ofSeconds(25));

        Intent main = host.top().getIntent();
        assertEquals("chat", main.getStringExtra("moduleName"));
        assertNull(main.getBundleExtra("goto").getString("url"));
    }

    @Test
    public void aCampaignPushLinkOpensItsAddressAsSent() throws Exception {
        host.open(link("lazypush://open?action=open_web&push_id=7003&web_url=http%3A%2F%2Fexample.org%2Fa%2Bb"));
        host.runUntil("CampaignActivity", Duration.ofSeconds(25));

        assertEquals("CampaignActivity", host.top().getClass().getSimpleName());
        assertEquals("http://example.org/a+b", host.top().getIntent().getStringExtra("url"));
    }

    /** A push as a push SDK hands it to the app's receiver; gives the intent of the notification it posted. */
    private static Intent notified(int id, String move, String... keyValues) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extra = new Bundle();
        extra.putString("move", move);
        extra.putString("push_id", "7003");
        extra.putString("push_from", "mi");
        for (int i = 0; i < keyValues.length; i += 2) {
            extra.putString(keyValues[i], keyValues[i + 1]);
        }
        Bundle custom = new Bundle();
        custom.putString("title", "本周活动");
        custom.putString("subtitle", "去看看");
        custom.putString("push_style", "0");
        custom.putString("push_type", "1");
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("extra", extra).putExtra("custom", custom));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // a video push is posted once its logo has loaded or failed (Glide)
        for (int i = 0; i < 500 && shadowOf(notifications).getNotification(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void aCampaignPushOpensItsPage() throws Exception {
        host.open(notified(7003, "open_web", "web_url", "http%3A%2F%2Fexample.org%2Fweek"));
        host.runUntil("CampaignActivity", Duration.ofSeconds(25));

        assertEquals("CampaignActivity", host.top().getClass().getSimpleName());
        assertEquals("http://example.org/week", host.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void aVideoPushOpensThatVideo() throws Exception {
        host.open(notified(1002, "open_one_video", "extra", "%7B%22vid%22%3A1002%2C%22logo%22%3A%22%22%7D"));
        host.runUntil("JarvisVideoActivity", Duration.ofSeconds(25));

        assertEquals("JarvisVideoActivity", host.top().getClass().getSimpleName());
        assertTrue(backend.server.received("api/video/get/one/").get(0).contains("1002"));
    }

    /** A room's push opens the main screen on its live tab, with the room in its "goto" extras, and the room. */
    @Test
    public void aLiveRoomPushOpensTheLiveTabWithThatRoom() throws Exception {
        host.open(notified(88, "open_msg", "message_id", "88", "extra", "{\"msg_type\":11,\"room_id\":\"1002\",\"show_id\":\"5002\"}"));
        host.runUntil("FourFeedActivity", Duration.ofSeconds(25));

        Intent main = host.top().getIntent();
        assertEquals("live", main.getStringExtra("moduleName"));
        assertEquals("1002", main.getBundleExtra("goto").getString("room_key"));
        host.runUntil("LivePagerActivity", Duration.ofSeconds(10));
        assertEquals("LivePagerActivity", host.top().getClass().getSimpleName());
        assertTrue(backend.server.received("api/live/room/info/").get(0).contains("1002"));
    }

    @Test
    public void aGroupPushOpensTheChatTabWithThatGroup() throws Exception {
        host.open(notified(99, "open_group_list", "message_id", "99", "extra", "{\"msg_type\":12,\"group_id\":\"g1001\"}"));
        host.runUntil("FourFeedActivity", Duration.ofSeconds(25));

        Intent main = host.top().getIntent();
        assertEquals("chat", main.getStringExtra("moduleName"));
        assertEquals("g1001", main.getBundleExtra("goto").getString("group_id"));
    }

    @Test
    public void aPushForAVideoThatIsGoneOpensTheMainScreen() throws Exception {
        host.open(tapped("open_one_video", "vid", "424242"));
        host.runUntil("FourFeedActivity", Duration.ofSeconds(25));
        host.runUntil("JarvisVideoActivity", Duration.ofSeconds(2));

        assertEquals("FourFeedActivity", host.top().getClass().getSimpleName());
        assertTrue(backend.server.received("api/video/get/one/").get(0).contains("424242"));
    }
}
