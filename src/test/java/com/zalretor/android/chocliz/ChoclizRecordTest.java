package com.zalretor.android.chocliz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import backend.BackendRule;

import com.google.gson.JsonObject;

import com.zalretor.android.jarvis.StartMain;
import com.zalretor.audiorecord.MediaControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * An audio bullet comment from the feed: holding the talk button of the playing video records a
 * voice (the test writes what the microphone would), letting go uploads it to the upload host,
 * which keeps it and serves it back. The upload host is always https (BaseUrl.getCdnUrl()): the
 * stand-in's TLS port, trusted by the JVM's own SSL (Conscrypt off). Retrofit answers on its
 * OkHttp thread here (on a device, the main thread), so the record button's state after the
 * answer is not checked.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChoclizRecordTest {
    @Rule public BackendRule backend = new BackendRule();

    private View talkButton() throws Exception {
        StartMain.pointAt(backend.server);
        String uploadHost = backend.server.tlsHost(); // before the Application builds its HTTP clients
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USER_INFO_SP_V", 0).edit()
                .putString("uh_u_i_v", "1001").putString("uh_p_h_v", "13800000000").commit();
        app.getSharedPreferences("CLIENT_CONFIG_SP_2", 0).edit().putString("upload_host_backup", uploadHost).commit();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StartMain host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the session token that the device's security service would hold (no such service runs
        // here): the one the stand-in issued when the splash registered the device
        JsonObject devices = (JsonObject) backend.server.store.get("devices");
        String token = devices.entrySet().iterator().next().getValue().getAsJsonObject().get("token").getAsString();
        app.getSharedPreferences("ticket", 0).edit().putString("token", token).commit();
        View talk = host.top().findViewById(android.support.v4.R.id.text);
        // the first hold asks for the microphone, which the system has granted
        touch(talk, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(talk, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return talk;
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void aHeldTalkButtonRecordsAndUploadsAVoice() throws Exception {
        View talk = talkButton();
        touch(talk, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Field recorder = MediaControl.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        byte[] voice = "#!AMR\n voice".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(Paths.get(shadowOf((MediaRecorder) recorder.get(MediaControl.getInstance())).getOutputPath()), voice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(talk, MotionEvent.ACTION_UP);
        for (int i = 0; i < 500 && !backend.server.store.containsKey("voices"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(1, backend.server.received("api/comment/audio/add/").size());
        try (InputStream in = new URL(backend.server.url() + "media/chocliz/704.amr").openStream()) {
            assertArrayEquals(voice, in.readAllBytes());
        }
    }

    @Test
    public void aTapIsTooShortToSend() throws Exception {
        View talk = talkButton();
        touch(talk, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(talk, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(backend.server.received("api/comment/audio/add/").isEmpty());
    }
}
