package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import backend.BackendRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.util.memcache.MemoryCache;
import com.lorvidor.lazymelon.ui.mine.VideoTabTest;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video screen's menu: the owner deletes a video of theirs; another user's video is reported. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoMenuTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    @org.junit.After
    public void signedOut() {
        host.closeAll();
        VideoTabTest.signedOut();
    }

    @Before
    public void signedIn() throws Exception {
        StartMain.pointAt(backend.server);
        VideoTabTest.signedIn(backend, "1001");
        RuntimeEnvironment.getApplication();
        MainApplication.initArouter();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Opens the video screen (route /act/myVideo) on these videos and taps its share button. */
    private MyVideoActivity menuOf(String isOwner, long... vids) throws Exception {
        List<VideoData> list = new ArrayList<>();
        for (long vid : vids) {
            VideoData video = new VideoData();
            video.setVid(vid);
            video.setPlayUrl(backend.server.url() + "media/" + vid + ".mp4");
            list.add(video);
        }
        MemoryCache.getInstance().put("id_data_list", list);
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build("/act/myVideo").withString("videoIndex", "0").withString("isOwner", isOwner)
                .withInt("play_source", 3).navigation(app);
        MyVideoActivity video = (MyVideoActivity) host.open(shadowOf(app).getNextStartedActivity());
        settle();
        video.findViewById(R.id.left_share_num).performClick();
        settle();
        return video;
    }

    private static View menuItem(int id) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return menu.getContentView().findViewById(id);
    }

    @Test
    public void theOwnerDeletesTheirVideo() throws Exception {
        MyVideoActivity video = menuOf("1", 5001, 5002);
        assertEquals(View.GONE, menuItem(R.id.share_report).getVisibility());
        menuItem(R.id.share_delete).performClick();
        settle();
        for (Fragment f : video.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).getDialog().findViewById(R.id.dialog_confirm).performClick();
            }
        }
        settle();
        assertTrue(video.isFinishing());
        assertTrue(backend.server.received("api/video/delete/").get(0).contains("5001"));
        assertFalse(backend.server.store.get("mine").toString().contains("\"vid\":5001,"));
    }

    @Test
    public void anotherUsersVideoIsReportedWithACheckedReason() throws Exception {
        MyVideoActivity video = menuOf("0", 5004);
        assertEquals(View.GONE, menuItem(R.id.share_delete).getVisibility());
        menuItem(R.id.share_report).performClick();
        settle();
        Intent next = shadowOf(video).getNextStartedActivity();
        UserReportActivity report = (UserReportActivity) host.open(next);
        UserReportTest.check(report, 0);
        UserReportTest.tap(report.findViewById(R.id.layout_submit));
        for (int i = 0; i < 300 && !report.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(report.isFinishing());
        assertTrue(backend.server.received("api/feedback/add/report/").get(0).contains("5004"));
    }
}
