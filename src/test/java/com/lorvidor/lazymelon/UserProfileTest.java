package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import backend.BackendRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.ui.mine.VideoTabTest;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.time.Duration;

/**
 * A user's profile (route /act/userprofile): the page's follow request reaches the server; on one's own profile the
 * page's avatar edit picks a photo through the picker relay (util/pick), cropped, re-encoded and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserProfileTest {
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

    private UserProfileActivity open(String uid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build("/act/userprofile").withString("uid", uid).navigation(app);
        UserProfileActivity profile = (UserProfileActivity) host.open(shadowOf(app).getNextStartedActivity());
        WebView web = profile.findViewById(R.id.comment_web);
        for (int i = 0; i < 300 && shadowOf(web).getLastLoadedUrl() == null && !profile.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return profile;
    }

    @Test
    public void theProfilePagesFollowReachesTheServer() throws Exception {
        UserProfileActivity profile = open("1002");
        WebView web = profile.findViewById(R.id.comment_web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("nick_name=" + URLEncoder.encode("阿峰", "UTF-8") + "&"));
        assertTrue(url, url.contains("is_follow=0&") && url.contains("&uid=1001&focusuid=1002"));

        // the page's follow button: a request through the bridge
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "request", "{\"data\":{\"action\":\"request\",\"url\":\"/api/user/follow/\","
                + "\"data\":\"{\\\"focus_uid\\\":1002,\\\"is_follow\\\":true}\"}}");
        for (int i = 0; i < 300 && backend.server.received("api/user/follow/").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(1, backend.server.received("api/user/follow/").size());

        // opened again, the profile shows the user followed, and the earlier page closes
        UserProfileActivity again = open("1002");
        assertTrue(profile.isFinishing());
        assertTrue(shadowOf((WebView) again.findViewById(R.id.comment_web)).getLastLoadedUrl().contains("is_follow=1&"));
    }

    @Test
    public void aProfileWithoutAUidClosesWithAToast() throws Exception {
        UserProfileActivity profile = open("");
        assertTrue(profile.isFinishing());
        assertEquals("用户信息错误～", ShadowToast.getTextOfLatestToast());
    }

    /** The own profile page asks to edit the avatar; the picker's popup offers camera and album. */
    private UserProfileActivity editAvatar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        UserProfileActivity profile = open("1001");
        pageCall((WebView) profile.findViewById(R.id.comment_web), "{\"data\":{\"action\":\"request\",\"url\":\"/edit_user_icon\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    private static void pageCall(WebView web, String args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "request", args);
    }

    private android.app.Activity relay(android.app.Activity from) throws Exception {
        return host.open(shadowOf(from).getNextStartedActivity());
    }

    private static void writeImage(java.io.File file) throws Exception {
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aPhotoTakenForTheAvatarIsCroppedReEncodedAndUploaded() throws Exception {
        UserProfileActivity profile = editAvatar();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Activity pick = relay(profile);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        writeImage(new java.io.File(camera.intent.getStringExtra("cache_path")));
        shadowOf(pick).receiveResult(camera.intent, android.app.Activity.RESULT_OK, new android.content.Intent());
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        android.net.Uri out = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        writeImage(new java.io.File(out.getPath()));
        shadowOf(pick).receiveResult(crop.intent, android.app.Activity.RESULT_OK, new android.content.Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pick.isFinishing());
        java.io.File[] icons = com.lorvidor.lazymelon.commonlib.FileUtils.getStoneDir("usericon").listFiles();
        assertEquals(1, icons.length);
        assertTrue(icons[0].getName().endsWith(".jpg") && icons[0].length() > 0);

        // the re-encoded copy reaches the upload host (https); the URL it answers serves it and is the user's icon
        for (int i = 0; i < 500 && !"头像修改成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        String icon = com.lorvidor.lazymelon.commonlib.UserInfoManager.getUserIcon(profile);
        assertTrue(icon, icon.endsWith("/media/icon/1001_1.jpg"));
        try (java.io.InputStream in = new java.net.URL(icon).openStream()) {
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(icons[0].toPath()), in.readAllBytes()));
        }
        // opened again, the own profile shows the icon the server saved
        assertTrue(shadowOf((WebView) open("1001").findViewById(R.id.comment_web)).getLastLoadedUrl()
                .contains("user_icon=" + URLEncoder.encode(icon, "UTF-8") + "&"));
    }

    @Test
    public void anUnreadablePickedItemFailsWithAToast() throws Exception {
        UserProfileActivity profile = editAvatar();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Activity pick = relay(profile);
        org.robolectric.shadows.ShadowActivity.IntentForResult album = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(pick).receiveResult(album.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.parse("content://media/external/video/media/3")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("修改失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}
