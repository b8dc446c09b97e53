package com.lorvidor.lazymelon.jsbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendRule;

import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.audiorecord.MediaControl;
import com.zalretor.record.view.RecordTextLayout;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * A campaign page asks through the bridge for its record bar (common_record_show): the bar shows the
 * page's text; a held voice is uploaded to the upload host (https: the stand-in's TLS port, Conscrypt
 * off) and the answer, with the voice's md5 and length, goes back to the page (common_record_success).
 * Retrofit answers on the main thread as on a device (its Platform reads java.vm.name).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebRecordBarTest {
    @Rule public BackendRule backend = new BackendRule();

    private static final byte[] VOICE = "#!AMR\n wish".getBytes(StandardCharsets.ISO_8859_1);

    private StartMain host;

    @BeforeClass
    public static void onADevice() {
        System.setProperty("java.vm.name", "Dalvik");
    }

    private View recordBar() throws Exception {
        host = com.zalretor.android.chocliz.ChoclizRecordTest.startedWithMicrophone(backend);
        CampaignActivity.start(backend.server.url() + "h5/c.html", EMConstant.LoginPageSource.wallet);
        host.runUntil("CampaignActivity", Duration.ofSeconds(5));
        Object bridge = shadowOf(page()).getJavascriptInterface("_dsbridge");
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "request",
                "{\"data\":{\"action\":\"common_record_show\",\"data\":{\"text\":\"按住 说出心愿\",\"theme\":\"red\"}}}");
        shadowOf(Looper.getMainLooper()).idle();
        return host.top().findViewById(R.id.recordview_h5_feed);
    }

    private WebView page() {
        return host.top().findViewById(R.id.comment_web);
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /** The bar held for 3 s while the microphone gives a voice (written by the test). */
    private void holdAndSpeak(View bar) throws Exception {
        touch(bar, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(host.top().findViewById(R.id.sv_h5_view).isShown());
        Field recorder = MediaControl.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        Files.write(Paths.get(shadowOf((MediaRecorder) recorder.get(MediaControl.getInstance())).getOutputPath()), VOICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(bar, MotionEvent.ACTION_UP);
    }

    @Test
    public void aHeldVoiceIsUploadedAndItsAddressGoesBackToThePage() throws Exception {
        View bar = recordBar();
        assertTrue(bar.isShown());
        assertEquals("按住 说出心愿", ((RecordTextLayout) ((android.view.ViewGroup) bar).getChildAt(0)).statusText.getText().toString());

        holdAndSpeak(bar);
        // the page's answer, caught before the next layout pass answers keyboard_change
        String script = "";
        for (int i = 0; i < 2000 && !script.contains("common_record_success"); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            script = String.valueOf(shadowOf(page()).getLastEvaluatedJavascript());
        }
        JSONObject response = new JSONObject(new JSONArray(script.substring(script.indexOf(",[") + 1, script.lastIndexOf("]") + 1)).getString(0));
        assertEquals("common_record_success", response.getString("action"));
        JSONObject data = new JSONObject(response.getString("data"));
        assertEquals(3, data.getInt("duration"));
        assertEquals(String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(VOICE))), data.getString("md5"));
        try (InputStream in = new URL(data.getString("url")).openStream()) {
            assertArrayEquals(VOICE, in.readAllBytes());
        }
    }

    @Test
    public void aTapIsTooShortAndSendsNothing() throws Exception {
        View bar = recordBar();
        touch(bar, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(bar, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals("录音时间太短", ((TextView) host.top().findViewById(R.id.tv_short_text)).getText().toString());
        assertTrue(!bar.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(bar.isEnabled());
        assertTrue(backend.server.received("api/events/upload_voice/").isEmpty());
    }

    @Test
    public void aRefusedUploadSaysSoAndTheBarIsReadyAgain() throws Exception {
        View bar = recordBar();
        // the server no longer knows the device's token
        ((com.google.gson.JsonObject) backend.server.store.get("devices")).getAsJsonObject(com.lorvidor.lazymelon.MainApplication.getInstance().getUdid2()).remove("token");
        holdAndSpeak(bar);
        for (int i = 0; i < 500 && !"请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }

        assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.server.received("api/events/upload_voice/").size());
        assertTrue(bar.isEnabled());
    }

    @Test
    public void aVoiceHeldSignedOutAsksForALoginAndClosingItSendsNothing() throws Exception {
        View bar = recordBar();
        UserInfoManager.clearUserInfo(RuntimeEnvironment.getApplication());
        holdAndSpeak(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.login_img_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(bar.isEnabled());
        assertTrue(backend.server.received("api/events/upload_voice/").isEmpty());
    }

    /** A signed-in user who has not bound a phone is asked to bind one; declining leaves the bar ready again. */
    @Test
    public void aVoiceHeldWithoutABoundPhoneAsksToBindOneAndDecliningFreesTheBar() throws Exception {
        View bar = recordBar();
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", 0).edit().remove("uh_p_h_v").commit();
        holdAndSpeak(bar);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(bar.isEnabled());
        assertTrue(backend.server.received("api/events/upload_voice/").isEmpty());
    }

    /** Binding skipped (the config lets it be skipped): the bar is ready again. */
    @Test
    public void aVoiceHeldWithoutABoundPhoneAndTheBindingSkippedFreesTheBar() throws Exception {
        View bar = recordBar();
        RuntimeEnvironment.getApplication().getSharedPreferences("CLIENT_CONFIG_SP", 0).edit().putInt("wechat_bind_phone", 1).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", 0).edit().remove("uh_p_h_v").commit();
        holdAndSpeak(bar);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        host.runUntil("PhoneNumberBindActivity", Duration.ofSeconds(5));
        host.top().findViewById(R.id.phone_bind_skip).performClick();
        host.runUntil("CampaignActivity", Duration.ofSeconds(5));

        assertTrue(bar.isEnabled());
        assertTrue(backend.server.received("api/events/upload_voice/").isEmpty());
    }
}
