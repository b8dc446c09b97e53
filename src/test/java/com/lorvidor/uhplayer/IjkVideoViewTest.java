package com.lorvidor.uhplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IjkVideoViewTest {
    private final List<String> events = new ArrayList<>();

    private IjkVideoView view() {
        IjkVideoView view = new IjkVideoView(RuntimeEnvironment.getApplication());
        view.setOnPreparedListener(mp -> events.add("prepared"));
        view.setOnCompletionListener(mp -> events.add("completed"));
        view.setOnErrorListener((mp, what, extra) -> events.add("error"));
        return view;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A feed video plays once prepared, pauses, resumes and reports its end to the feed. */
    @Test
    public void playsPausesAndCompletes() throws Exception {
        File video = File.createTempFile("feed", ".mp4");
        IjkVideoView view = view();

        view.playVideo(video.getPath(), false, 1001);
        await(view::isPlaying);
        assertEquals("prepared", events.get(0));

        view.pause();
        await(() -> !view.isPlaying());
        assertFalse(view.isPlaying());

        view.start();
        await(view::isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(events.contains("completed"));
    }

    /** A video whose file is gone is an error the feed hears, not a play. */
    @Test
    public void missingVideoIsAnError() throws Exception {
        IjkVideoView view = view();

        view.playVideo(new File("gone.mp4").getAbsolutePath(), false, 1002);
        await(() -> events.contains("error"));

        assertEquals("[error]", events.toString());
        assertFalse(view.isInPlaybackState());
    }
}
