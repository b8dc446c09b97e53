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
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Pending (issue 8): sharing a video by link. The share service (/service/video/share) asks the
 * stand-in for the video's share info and copies the link to the clipboard. Needs the shared loop
 * (VideoShareServiceImpl, WXShareManager) in the build; move to src/test/java then, with
 * ChoclizFragmentTest's settings reset if another test runs first.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
@Config(application = MainApplication.class)
public class VideoShareServiceTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void theLinkOfTheVideoGoesToTheClipboard() throws Exception {
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.zalretor.android.jarvis-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.write(prefs.resolve("CLIENT_CONFIG_SP_2.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
            + "    <string name=\"upload_host\">" + backend.server.host() + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
        Files.write(prefs.resolve("CLIENT_CONFIG_SP_3.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
            + "    <int name=\"is_used_https\" value=\"0\" />\n</map>\n").getBytes(StandardCharsets.UTF_8));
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
