package com.lorvidor.lazymelon.feed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import backend.BackendRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.feed.api.VideoShareService;
import com.zalretor.android.jarvis.JarvisApplication;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Sharing a video by link. The share service (/service/video/share) asks the
 * stand-in for the video's share info and copies the link to the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class VideoShareServiceTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void theLinkOfTheVideoGoesToTheClipboard() throws Exception {
        StartMain.pointAt(backend.server);
        RuntimeEnvironment.getApplication().getSharedPreferences(JarvisApplication.HOST_SETTINGS, 0).edit()
                .putString("game_host", backend.server.host()).commit();
        MainApplication.initArouter();
        VideoShareService share = (VideoShareService) ARouter.getInstance().build("/service/video/share").navigation();
        VideoData video = new VideoData();
        video.setVid(1001);
        share.prepareShare(video).subscribe(params -> { }, Throwable::printStackTrace);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        for (int i = 0; i < 500 && !clipboard.hasPrimaryClip(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(clipboard.getPrimaryClip()),
            clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(backend.server.url() + "share/"));
    }
}
