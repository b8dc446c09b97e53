package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import backend.BackendRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Editing one's profile (route /act/editUserProfile): the avatar picker offers the album, which
 * opens the system's image picker; the picked image goes to the crop step, and the cropped one is
 * uploaded (https, the stand-in's TLS port; Conscrypt off) and becomes the user's icon.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class EditUserProfileTest {
    @Rule public BackendRule backend = new BackendRule();
    private final StartMain host = new StartMain();

    @org.junit.After
    public void close() {
        host.closeAll();
        com.lorvidor.lazymelon.ui.mine.VideoTabTest.signedOut();
    }

    @Test
    public void theAlbumsImageIsCroppedAndUploadedAsTheAvatar() throws Exception {
        StartMain.pointAt(backend.server);
        com.lorvidor.lazymelon.ui.mine.VideoTabTest.signedIn(backend, "1001");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainApplication.initArouter();
        ARouter.getInstance().build("/act/editUserProfile").navigation(app);
        EditUserProfileActivity edit = (EditUserProfileActivity) host.open(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(3000, pick.requestCode);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(3002, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.io.File cropped = new java.io.File(out.getPath());
        cropped.getParentFile().mkdirs();
        try (java.io.FileOutputStream file = new java.io.FileOutputStream(cropped)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, file);
        }
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        for (int i = 0; i < 500 && !"头像修改成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        String icon = com.lorvidor.lazymelon.commonlib.UserInfoManager.getUserIcon(edit);
        assertTrue(icon, icon.endsWith("/media/icon/1001_1.jpg"));
        // the page is told the new icon
        String script = String.valueOf(shadowOf((android.webkit.WebView) edit.findViewById(R.id.comment_web)).getLastEvaluatedJavascript());
        assertTrue(script, script.contains("\"action\":\"edit_user_icon\",\"code\":0") && script.contains("1001_1.jpg"));
        // the server serves the re-encoded crop (picture_picker's PNG) as the icon
        java.io.File[] sent = com.lorvidor.lazymelon.commonlib.FileUtils.getStoneDir("picture_picker").listFiles();
        assertEquals(1, sent.length);
        try (java.io.InputStream in = new java.net.URL(icon).openStream()) {
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(sent[0].toPath()), in.readAllBytes()));
        }

        // a new start: the main screen's own info (get_user_info) keeps the new icon
        host.closeAll();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        for (int i = 0; i < 300 && backend.server.received("api/user/get_user_info/").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(icon, com.lorvidor.lazymelon.commonlib.UserInfoManager.getUserIcon(edit));
    }
}
