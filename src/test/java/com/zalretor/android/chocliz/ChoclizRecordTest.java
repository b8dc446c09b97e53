package com.zalretor.android.chocliz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;

import backend.BackendRule;

import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.ui.feed.FeedPositionTracker;
import com.lorvidor.lazymelon.util.FileUploader;
import com.zalretor.android.foundation.speedy.Speedy;
import com.lorvidor.lazymelon.ui.feed.UpcomingVideoList;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.lazymelon.ui.feed.VolumeListenerRegistry;
import com.zalretor.android.chocliz.view.ChoclizAudioRecordFragment2;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.audiorecord.MediaControl;

import okhttp3.OkHttpClient;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * An audio bullet comment: after the start, holding the talk button on the feed's current video
 * records a voice (the test writes what the microphone would), letting go uploads it to the upload
 * host, which keeps it and serves it back. The upload host is always https (BaseUrl.getCdnUrl()): the
 * stand-in's TLS port, trusted by the JVM's own SSL (Conscrypt off; the JDK's TLS server fails the
 * handshake with a Conscrypt client). Retrofit answers on the main thread as on a device (its
 * Platform reads java.vm.name).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChoclizRecordTest {
    @Rule public BackendRule backend = new BackendRule();

    @BeforeClass
    public static void onADevice() {
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * The main screen started signed in, with the microphone granted, on a new HTTP client and uploader API (an earlier test in this sandbox built them on
     * its own TLS provider, Conscrypt, which trusts no test certificate).
     */
    public static StartMain startedWithMicrophone(BackendRule backend) throws Exception {
        StartMain.pointAt(backend.server);
        Field client = Speedy.class.getDeclaredField("apiClient");
        client.setAccessible(true);
        client.set(Speedy.get(), new OkHttpClient.Builder().build());
        Field uploader = FileUploader.class.getDeclaredField("apiService");
        uploader.setAccessible(true);
        uploader.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USER_INFO_SP_V", 0).edit()
                .putString("uh_u_i_v", "1001").putString("uh_p_h_v", "13800000000").commit();
        com.lorvidor.lazymelon.chatgroup.ChatTabTest.signIn(backend, "13800001001");
        // the microphone, granted when the app asked for it at an earlier start
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        app.getSharedPreferences("AUDIO_PERMISSION_ISHAVE", 0).edit().putBoolean("AUDIO_PERMISSION_ISHAVE_KEY", true).commit();
        // a new process: the volume listeners an earlier test's main screen (never destroyed) left
        VolumeListenerRegistry.getInstance().clearAllListeners();
        StartMain host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        return host;
    }

    private View talkButton() throws Exception {
        startedWithMicrophone(backend);
        // The feed's talk button is enabled once its video renders, which only the first start in a
        // test process does here (an earlier test's feed keeps process-wide player state): the same
        // button, on the feed's current video as VideoFragment gives it on render.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ChoclizAudioRecordFragment2 fragment = ChoclizAudioRecordFragment2.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.onVideoChanged(VideoFeedCache.getInstance().getCurrentVideo());
        return fragment.getView().findViewById(android.support.v4.R.id.text);
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /** The talk button held for 3 s while the microphone writes the given voice, then let go. */
    public static void holdAndSpeak(View talk, byte[] voice) throws Exception {
        touch(talk, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Field recorder = MediaControl.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        Files.write(Paths.get(shadowOf((MediaRecorder) recorder.get(MediaControl.getInstance())).getOutputPath()), voice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(talk, MotionEvent.ACTION_UP);
    }

    @Test
    public void aHeldTalkButtonRecordsAndUploadsAVoice() throws Exception {
        View talk = talkButton();
        byte[] voice = "#!AMR\n voice".getBytes(StandardCharsets.ISO_8859_1);
        holdAndSpeak(talk, voice);
        for (int i = 0; i < 500 && !backend.server.store.get("voices").getAsJsonObject().has("704.amr"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(1, backend.server.received("api/comment/audio/add/").size());
        try (InputStream in = new URL(backend.server.url() + "media/chocliz/704.amr").openStream()) {
            assertArrayEquals(voice, in.readAllBytes());
        }
    }

    @Test
    public void aRefusedUploadSaysSo() throws Exception {
        View talk = talkButton();
        // the server no longer knows the device's token
        ((JsonObject) backend.server.store.get("devices")).getAsJsonObject(MainApplication.getInstance().getUdid2()).remove("token");
        holdAndSpeak(talk, "#!AMR\n voice".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < 500 && !"请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.server.received("api/comment/audio/add/").size());
        assertEquals("按住 叭一叭", ((TextView) talk).getText().toString());
    }

    /** With no current video (the feed's cache as /jarvis/video leaves it when closed), nothing is sent and the button is ready again. */
    @Test
    public void aVoiceWithNoCurrentVideoLeavesTheButtonReady() throws Exception {
        View talk = talkButton();
        VideoFeedCache.getInstance().clear();
        holdAndSpeak(talk, "#!AMR\n voice".getBytes(StandardCharsets.ISO_8859_1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(backend.server.received("api/comment/audio/add/").isEmpty());
        assertEquals("按住 叭一叭", ((TextView) talk).getText().toString());
        assertTrue(talk.isEnabled());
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
