package com.lorvidor.lazymelon.square_ugc.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;

import backend.BackendRule;

import com.google.gson.JsonElement;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.ChatGroupActivity;
import com.zalretor.android.jarvis.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The lyric panel's song list, page by page: a page that failed to load comes with the next load at the list's end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MusicPanelPagingTest {
    @Rule public BackendRule backend = new BackendRule();

    private static void scrolledToTheEnd(ListView list) throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        MusicPanelTest.settle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        MusicPanelTest.settle();
    }

    @Test
    public void aPageThatFailedToLoadComesWithTheNextLoad() throws Exception {
        ChatGroupActivity group = MusicPanelTest.openPanel(backend);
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
