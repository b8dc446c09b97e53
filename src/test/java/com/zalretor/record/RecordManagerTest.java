package com.zalretor.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zalretor.audiorecord.MediaControl;
import com.zalretor.record.a.RecordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * A voice recording through RecordManager: the listener hears the level while it runs and the
 * length when it stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordManagerTest {
    private int levels;
    private int completed = -1;

    @Test
    public void recordsAndReportsTheLength() throws Exception {
        RecordManager manager = RecordManager.getInstance();
        manager.prepare(new MediaControl.RecorderListener() {
            @Override public void onGenerateDb(int db, int duration) { levels++; }
            @Override public void onGenerateCompleted(int duration) { completed = duration; }
            @Override public void onGenerateFailed(int error) { completed = -2; }
        }, RuntimeEnvironment.getApplication().getCacheDir() + "/voice");
        assertTrue(manager.getFilePath().endsWith("voice/uhuh_a.amr"));

        manager.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        manager.stop();

        assertTrue(levels >= 19);
        assertEquals(2000, completed);
    }
}
