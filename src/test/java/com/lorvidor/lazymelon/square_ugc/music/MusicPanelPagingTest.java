package com.lorvidor.lazymelon.square_ugc.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import backend.BackendRule;

import com.google.gson.JsonElement;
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

/** The lyric panel's song list, page by page: a page that failed to load comes with the next load at the list's end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MusicPanelPagingTest {
    @Rule public BackendRule backend = new BackendRule();

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void scrolledToTheEnd(ListView list) throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        settle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    @Test
    public void aPageThatFailedToLoadComesWithTheNextLoad() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USER_INFO_SP_V", Context.MODE_PRIVATE).edit().putString("uh_u_i_v", "10001").commit();
        Speedy.get().activeObservalApi(app, backend.speedyConfig());
        ChatGroupActivity.start(app, "g1001", EMConstant.GroupChatSource.chat_square);
        ChatGroupActivity group = Robolectric.buildActivity(ChatGroupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        group.findViewById(R.id.iv_goto_lyric).performClick();
        settle();
        ListView list = group.findViewById(R.id.music_panel_list);
        assertEquals(10, list.getAdapter().getCount());

        JsonElement songs = backend.server.store.remove("music"); // the second page fails
        scrolledToTheEnd(list);
        backend.server.store.put("music", songs);
        scrolledToTheEnd(list);

        assertEquals(11, list.getAdapter().getCount());
        assertEquals("夜曲", list.getAdapter().getItem(10));
    }
}
