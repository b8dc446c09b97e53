package com.zalretor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendRule;

import com.lorvidor.lazymelon.MainApplication;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.live.widget.user.AudienceListDialog;
import com.zalretor.live.widget.user.contribute.ToTalRankView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The room's audience list and contribution rank against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LiveAudienceTest {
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
    public void audienceListShowsTheRoomsAudience() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new AudienceListDialog().show(activity.getSupportFragmentManager(), activity, 1001, 9001);
        settle();
        String shown = texts(activity.getSupportFragmentManager().getFragments().get(0).getView());
        assertTrue(shown.contains("路人甲"));
        assertTrue(shown.contains("小王"));
        assertTrue(backend.server.received("api/live/room/audience/").get(0).contains("9001"));
    }

    /** The top three go to the header; an audience with no gifts is not ranked. */
    @Test
    public void totalRankPutsTheTopContributorsInTheHeader() throws Exception {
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
