package com.lorvidor.lazymelon.square_ugc.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendRule;

import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The lyric panel lists the songs page by page and finds one by a word of its lyrics.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPanelTest {
    @Rule public BackendRule backend = new BackendRule();

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void listsTheFirstPageAndSearchesTheLyrics() throws Exception {
        Speedy.get().activeObservalApi(RuntimeEnvironment.getApplication(), backend.speedyConfig());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicPanelFragment panel = new MusicPanelFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        settle();
        ListView list = panel.getView().findViewById(R.id.music_panel_list);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("小幸运", list.getAdapter().getItem(0));

        ((EditText) panel.getView().findViewById(R.id.music_panel_search)).setText("街头");
        settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("成都", list.getAdapter().getItem(0));
        assertTrue(backend.server.received("api/music/search/").get(0).contains("\"word\":\"街头\""));
    }
}
