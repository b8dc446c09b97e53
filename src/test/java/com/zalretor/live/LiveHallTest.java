package com.zalretor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendRule;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.view.EasyRecyclerView;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.live.business.pullstream.livehall.LiveHallFragment;
import com.zalretor.live.business.pullstream.liveroom.LivePagerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The live tab against the backend stand-in: the hall lists the rooms, a tap opens the room pager.
 * Pending with the rest of com.zalretor.live (see LiveRoomTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LiveHallTest {
    @Rule public BackendRule backend = new BackendRule();

    @Before
    public void pointAtBackend() {
        Speedy.get().activeApi(RuntimeEnvironment.getApplication(), backend.speedyConfig());
        Speedy.get().activeObservalApi(RuntimeEnvironment.getApplication(), backend.speedyConfig());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String texts(View root) {
        StringBuilder all = new StringBuilder();
        if (root instanceof TextView) all.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void hallListsTheRoomsAndATapOpensTheRoom() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveHallFragment hall = new LiveHallFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hall).commitNow();
        hall.lifecycleShow("tab");
        settle();

        View root = hall.getView();
        assertTrue(texts(root).contains("春日的歌"));
        assertTrue(texts(root).contains("深夜电台"));
        assertTrue(backend.server.received("api/live/shows/top/").size() > 0);

        RecyclerView list = ((EasyRecyclerView) root.findViewById(R.id.rv_live_hall_list)).getRecyclerView();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals(LivePagerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
