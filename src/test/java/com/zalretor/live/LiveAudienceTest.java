package com.zalretor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.live.widget.user.contribute.ToTalRankView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * The room's audience list and contribution rank against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveAudienceTest {
    @Rule public BackendRule backend = new BackendRule();
    private final StartMain host = new StartMain();

    private void pointAtBackend() {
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

    /** From the launcher, 深夜电台's viewer count opens 在线观众, the list of that room's viewers. */
    @Test
    public void theViewerCountListsTheRoomsAudience() throws Exception {
        View hall = LiveHallTest.openLiveTab(host, backend).getView();
        LiveHallTest.await(() -> texts(hall).contains("深夜电台"));
        RecyclerView rooms = ((EasyRecyclerView) hall.findViewById(R.id.rv_live_hall_list)).getRecyclerView();
        for (int i = 0; i < rooms.getChildCount(); i++) {
            if (texts(rooms.getChildAt(i)).contains("深夜电台")) rooms.getChildAt(i).performClick();
        }
        host.runUntil("LivePagerActivity", Duration.ofSeconds(5));
        FragmentActivity pager = (FragmentActivity) host.top();
        LiveHallTest.await(() -> LiveHallTest.roomPage(pager, 1002) != null);
        LiveHallTest.roomPage(pager, 1002).findViewById(R.id.tv_user_num).performClick();
        View[] list = new View[1];
        LiveHallTest.await(() -> {
            for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && texts(((DialogFragment) f).getDialog().getWindow().getDecorView()).contains("在线观众")) {
                    list[0] = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                }
            }
            return list[0] != null && texts(list[0]).contains("夜猫子");
        });
        String shown = list[0] == null ? "" : texts(list[0]);
        assertTrue(shown, shown.contains("夜猫子") && !shown.contains("路人甲"));
        host.closeAll();
    }

    /** The top three go to the header; an audience with no gifts is not ranked. */
    @Test
    @Config(application = MainApplication.class)
    public void totalRankPutsTheTopContributorsInTheHeader() throws Exception {
        pointAtBackend();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ToTalRankView rank = new ToTalRankView(activity);
        activity.setContentView(rank);
        rank.bind(activity, 1001, 9001);
        settle();
        String shown = texts(rank);
        assertTrue(shown.contains("路人甲"));
        assertTrue(shown.contains("路人乙"));
        assertEquals(false, shown.contains("小王"));
    }
}
