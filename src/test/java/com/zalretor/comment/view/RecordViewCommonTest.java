package com.zalretor.comment.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalretor.record.a.RecordActionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Holding the talk bar records a voice; dragging up before letting go cancels it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordViewCommonTest {
    private RecordViewCommon bar;
    private String path;
    private float seconds;
    private Boolean tooShort;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        bar = new RecordViewCommon(app);
        bar.layout(0, 0, 400, 100);
        bar.setParams(app, "");
        bar.setAudioFinishRecorderListener((s, p) -> { seconds = s; path = p; });
        bar.setListener(new RecordActionListener() {
            @Override public void startRecording() { }
            @Override public void stopRecording() { }
            @Override public void onRecording(int volume, double duration, int remainSeconds) { }
            @Override public void cancel(boolean short_) { tooShort = short_; }
            @Override public void pullToCancel() { }
            @Override public void pullToRestore() { }
        });
    }

    private void touch(int action, float y) {
        bar.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 200, y, 0));
    }

    @Test
    public void holdingRecordsAVoice() {
        touch(MotionEvent.ACTION_DOWN, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        touch(MotionEvent.ACTION_UP, 50);
        assertEquals(3f, seconds, 0.01f);
        assertTrue(path.endsWith("record/uhuh_a.amr"));
    }

    @Test
    public void draggingUpCancels() {
        touch(MotionEvent.ACTION_DOWN, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        touch(MotionEvent.ACTION_MOVE, -150);
        touch(MotionEvent.ACTION_UP, -150);
        assertNull(path);
        assertEquals(false, tooShort);
    }

    @Test
    public void aTapIsTooShort() {
        touch(MotionEvent.ACTION_DOWN, 50);
        touch(MotionEvent.ACTION_UP, 50);
        assertNull(path);
        assertTrue(tooShort);
    }
}
