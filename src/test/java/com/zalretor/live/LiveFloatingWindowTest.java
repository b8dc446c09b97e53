package com.zalretor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import backend.BackendRule;

import com.google.gson.JsonObject;
import com.zalretor.android.foundation.Foundation;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;

import com.zalretor.live.business.pullstream.liveroom.LiveFloatingWindowManager;
import com.zalretor.live.widget.banner.LiveRoomPopBanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The live room's floating window: the room's activities from the backend, shown as banner pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveFloatingWindowTest {
    @Rule public BackendRule backend = new BackendRule();

    @Before
    public void pointAtBackend() {
        Application app = RuntimeEnvironment.getApplication();
        Foundation.get().active(app);
        Speedy.get().activeObservalApi(app, backend.speedyConfig());
        AppManger.getInstance().initApp(app);
    }

    /** Room 1001's banner, in a window as the room lays it out, once its activities are loaded. */
    private static LiveRoomPopBanner<?> roomBanner() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout window = new FrameLayout(activity);
        LiveRoomPopBanner<?> banner = new LiveRoomPopBanner<>(activity);
        banner.setId(R.id.live_banner);
        window.addView(banner, new FrameLayout.LayoutParams(300, 300));
        View close = new View(activity);
        close.setId(R.id.btn_close_pop_banner);
        window.addView(close);
        activity.setContentView(window);

        new LiveFloatingWindowManager(activity, window).loadFloatingWindow(1001);
        for (int i = 0; i < 300 && banner.getViewPager().getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return banner;
    }

    @Test
    public void roomActivitiesShowInTheBanner() throws Exception {
        LiveRoomPopBanner<?> banner = roomBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        TextView title = banner.getViewPager().getChildAt(0).findViewById(R.id.text);
        assertEquals("周星榜 进行中", title.getText().toString());
        assertTrue(backend.server.received("api/live/activity/floating_window/").get(0).contains("1001"));
    }

    /** An activity that comes without its text, background and link still shows: a page without a title. */
    @Test
    public void anActivityWithoutItsValueStillShows() throws Exception {
        JsonObject bare = new JsonObject();
        bare.addProperty("act_id", 2);
        ((JsonObject) backend.server.store.get("live")).getAsJsonArray("floating_window").set(0, bare);
        LiveRoomPopBanner<?> banner = roomBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, banner.getViewPager().getChildAt(0).findViewById(R.id.text).getVisibility());
    }
}
