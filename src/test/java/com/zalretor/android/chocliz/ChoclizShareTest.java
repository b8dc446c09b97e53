package com.zalretor.android.chocliz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import backend.BackendRule;

import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.zalretor.android.chocliz.view.ChoclizAudioRecordFragment2;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * One's own voice bullet comment, recorded with the feed's talk button and uploaded, is offered
 * for sharing (AudioShareDialog over the video); with no WeChat on the device, tapping WeChat asks
 * for it. Retrofit answers on the main thread as on a device (its Platform reads java.vm.name),
 * so the feed gets the upload's answer; the TLS upload needs Conscrypt off.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChoclizShareTest {
    @Rule public BackendRule backend = new BackendRule();

    @BeforeClass
    public static void onADevice() {
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** The fragment of that type, and with that video when one is given, under the manager. */
    private static Fragment find(FragmentManager manager, Class<?> type, VideoData video) throws Exception {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && (video == null || video.equals(videoOf(f)))) return f;
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), type, video) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static Object videoOf(Fragment record) throws Exception {
        Field video = ChoclizAudioRecordFragment2.class.getDeclaredField("videoData");
        video.setAccessible(true);
        return video.get(record);
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void ownVoiceIsOfferedForSharingAndWeChatIsAskedFor() throws Exception {
        StartMain host = ChoclizRecordTest.startedWithMicrophone(backend);

        FragmentActivity main = (FragmentActivity) host.top();
        Fragment record = find(main.getSupportFragmentManager(), ChoclizAudioRecordFragment2.class,
                VideoFeedCache.getInstance().getCurrentVideo());
        View talk = record.getView().findViewById(android.support.v4.R.id.text);
        ChoclizRecordTest.holdAndSpeak(talk, "#!AMR\n voice".getBytes(StandardCharsets.ISO_8859_1));
        View wechat = null;
        for (int i = 0; i < 500 && wechat == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Fragment dialog = find(main.getSupportFragmentManager(), android.support.v4.app.DialogFragment.class, null);
            wechat = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.layout_share_wechat);
        }
        assertNotNull(wechat);
        assertEquals("3\"", ((TextView) wechat.getRootView().findViewById(R.id.share_audio_tv_comment_time)).getText().toString());
        touch(wechat, MotionEvent.ACTION_DOWN);
        touch(wechat, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
    }
}
