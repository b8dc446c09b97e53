package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendRule;

import com.zalretor.android.jarvis.StartMain;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.zalretor.android.jarvis.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/**
 * Editing one's account, opened from the card of the main screen's mine tab: a new nickname reaches the server and shows; an empty one is refused; a gender change.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class AccountCenterTest {
    @Rule public BackendRule backend = new BackendRule();
    private final StartMain host = new StartMain();

    @org.junit.After
    public void close() {
        host.closeAll();
        com.lorvidor.lazymelon.ui.mine.VideoTabTest.signedOut();
    }

    @Before
    public void pointAtBackend() throws Exception {
        StartMain.pointAt(backend.server);
    }


    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static View nickDialog(AccountCenterActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no nickname dialog");
    }

    @Test
    public void aNewNicknameReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        com.lorvidor.lazymelon.ui.mine.VideoTabTest.signedIn(backend, "1001");
        com.lorvidor.lazymelon.ui.mine.UserFragment mine = com.lorvidor.lazymelon.ui.mine.VideoTabTest.mineTab(host);
        mine.getChildFragmentManager().findFragmentById(R.id.user_info).getView().findViewById(R.id.edit).performClick();
        host.runUntil("AccountCenterActivity", Duration.ofSeconds(5));
        AccountCenterActivity activity = (AccountCenterActivity) host.top();
        View nick = activity.findViewById(R.id.layout_edit_user_nick);
        nick.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        nick.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
        ((EditText) nickDialog(activity).findViewById(R.id.pop_user_nick)).setText("");
        nickDialog(activity).findViewById(R.id.btn_continue_update).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) nickDialog(activity).findViewById(R.id.pop_user_nick)).setText("新昵称");
        nickDialog(activity).findViewById(R.id.btn_continue_update).performClick();
        settle();
        assertTrue(backend.server.received("api/user_info/change_nick_name/").get(0).contains("新昵称"));
        assertEquals("新昵称", ((TextView) activity.findViewById(R.id.account_center_tv_user_nick)).getText().toString());

        // a new start: the main screen's own info (get_user_info) and the card keep it
        host.closeAll();
        mine = com.lorvidor.lazymelon.ui.mine.VideoTabTest.mineTab(host);
        for (int i = 0; i < 300 && backend.server.received("api/user/get_user_info/").size() < 2; i++) settle();
        settle();
        assertEquals("新昵称", com.lorvidor.lazymelon.commonlib.UserInfoManager.getNickName(activity));
        assertEquals("新昵称", ((TextView) mine.getView().findViewById(R.id.nick_name)).getText().toString());
    }

    @Test
    public void aGenderChangeNeedsTheServersSessionAndThenShows() throws Exception {
        RuntimeEnvironment.getApplication();
        MainApplication.initArouter();
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/act/accountCenterActivity").navigation(RuntimeEnvironment.getApplication());
        AccountCenterActivity activity = Robolectric.buildActivity(AccountCenterActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        View sex = activity.findViewById(R.id.layout_edit_user_sex);
        TextView shown = activity.findViewById(R.id.account_center_tv_user_sex);
        String before = shown.getText().toString();

        // no session on the server: refused, the label stays
        sex.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        sex.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
        nickDialog(activity).findViewById(R.id.layout_sex_boy).performClick();
        settle();
        assertEquals("修改失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shown.getText().toString());

        com.google.gson.JsonObject session = new com.google.gson.JsonObject();
        session.addProperty("phone", "13800000002");
        backend.server.store.put("session", session);
        sex.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        sex.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
        nickDialog(activity).findViewById(R.id.layout_sex_boy).performClick();
        settle();
        assertEquals("男", shown.getText().toString());
        assertEquals(1, backend.server.store.get("users").getAsJsonObject().getAsJsonObject("13800000002").get("sex").getAsInt());
    }

    /** On a device with no crop app, an album image picked for the avatar fails with a toast, and the picker relay closes. */
    @Test
    public void anAlbumImageWithNoCropAppFailsWithAToast() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        AccountCenterActivity activity = (AccountCenterActivity) host.open(new android.content.Intent(RuntimeEnvironment.getApplication(), AccountCenterActivity.class));
        View head = activity.findViewById(R.id.layout_edit_head);
        head.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        head.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
        nickDialog(activity).findViewById(R.id.head_layout_album).performClick();
        settle();
        android.app.Activity pick = host.open(shadowOf(activity).getNextStartedActivity());
        org.robolectric.shadows.ShadowActivity.IntentForResult album = shadowOf(pick).getNextStartedActivityForResult();
        java.io.File image = new java.io.File(pick.getExternalCacheDir(), "album.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.database.MatrixCursor images = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.Images.Media.DATA});
        images.addRow(new Object[] {image.getPath()});
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new UgcPublishTest.MediaStoreOf(images));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            shadowOf(pick).receiveResult(album.intent, android.app.Activity.RESULT_OK,
                    new android.content.Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertTrue(pick.isFinishing());
        assertEquals("修改失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}
