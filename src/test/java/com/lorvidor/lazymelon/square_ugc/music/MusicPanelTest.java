package com.lorvidor.lazymelon.square_ugc.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.ChatGroupActivity;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The lyric panel, from a chat group's lyric button: it lists the songs page by page, finds one by
 * a word of its lyrics (the whole list back once the word is cleared), and shows the lyrics of the song picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MusicPanelTest {
    @Rule public BackendRule backend = new BackendRule();

    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The lyric panel, opened by a signed-in user from group g1001's lyric button. */
    static ChatGroupActivity openPanel(BackendRule backend) throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USER_INFO_SP_V", Context.MODE_PRIVATE).edit().putString("uh_u_i_v", "10001").commit();
        Speedy.get().activeObservalApi(app, backend.speedyConfig());
        ChatGroupActivity.start(app, "g1001", EMConstant.GroupChatSource.chat_square);
        ChatGroupActivity group = Robolectric.buildActivity(ChatGroupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        group.findViewById(R.id.iv_goto_lyric).performClick();
        settle();
        return group;
    }

    @Test
    public void listsTheSongsSearchesTheLyricsAndShowsThePickedOne() throws Exception {
        ChatGroupActivity group = openPanel(backend);
        ListView list = group.findViewById(R.id.music_panel_list);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("小幸运", list.getAdapter().getItem(0));

        ((EditText) group.findViewById(R.id.music_panel_search)).setText("街头");
        settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("成都", list.getAdapter().getItem(0));
        assertTrue(backend.server.received("api/music/search/").get(0).contains("\"word\":\"街头\""));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("和我在成都的街头走一走", ((TextView) group.findViewById(R.id.music_panel_lyrics)).getText().toString());

        // the word cleared, the song list is back
        ((EditText) group.findViewById(R.id.music_panel_search)).setText("");
        settle();
        assertEquals(10, list.getAdapter().getCount());
    }
}
