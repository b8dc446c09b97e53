package com.lorvidor.lazymelon.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import backend.BackendRule;

import com.google.gson.JsonObject;

import com.lorvidor.lazymelon.UserReportTest;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The share button of the playing video opens the share menu; WeChat is not installed
 * here, so sharing to WeChat asks for it; nor is QQ, which the share checks for the same way.
 * Saving to the album downloads the video into DCIM/Camera. Reporting it asks the report categories
 * and sends the reason chosen on the report screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareMenuTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    private PopupWindow openShareMenu() throws Exception {
        StartMain.pointAt(backend.server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity main = host.top();
        main.findViewById(R.id.video_share_img).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String toastAfter(int button) throws Exception {
        PopupWindow menu = openShareMenu();
        int shown = ShadowToast.shownToastCount();
        menu.getContentView().findViewById(button).performClick();
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sharingToWeChatAsksToInstallIt() throws Exception {
        assertEquals("请先安装微信", toastAfter(R.id.share_wechat));
    }

    @Test
    public void savingToTheAlbumDownloadsTheVideo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("视频保存成功", toastAfter(R.id.share_download));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals("video 1001.mp4", new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
    }

    /** The server no longer has the video's file: after its retries the save is reported as failed. */
    @Test
    public void aVideoTheServerNoLongerHasIsReportedAsNotSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PopupWindow menu = openShareMenu();
        for (com.google.gson.JsonElement video : backend.server.store.get("videos").getAsJsonArray()) {
            video.getAsJsonObject().addProperty("play_url", "gone/" + video.getAsJsonObject().get("vid").getAsString() + ".mp4");
        }
        menu.getContentView().findViewById(R.id.share_download).performClick();
        for (int i = 0; i < 1500 && !"视频保存失败，请重试".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("视频保存失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAStorageCardNothingIsSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("存储卡错误，无法保存视频", toastAfter(R.id.share_download));
    }

    @Test
    public void sharingToQqAsksToInstallIt() throws Exception {
        assertEquals("请先安装QQ", toastAfter(R.id.share_qq));
    }

    @Test
    public void reportingSendsTheChosenReason() throws Exception {
        openShareMenu().getContentView().findViewById(R.id.share_report).performClick();
        host.runUntil("UserReportActivity", Duration.ofSeconds(10));
        Activity report = host.top();
        UserReportTest.check(report, 1);
        UserReportTest.tap(report.findViewById(R.id.layout_submit));
        host.runUntil("FourFeedActivity", Duration.ofSeconds(10));
        JsonObject kept = backend.server.store.get("reports").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("1001", kept.get("vid").getAsString());
        assertEquals("2", kept.get("categories").getAsString());
    }
}
