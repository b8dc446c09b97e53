package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import com.google.gson.JsonParser;
import com.lorvidor.lazymelon.activity.CommonWebViewActivity;

import backend.BackendRule;

/** Settings: logging out (asked first), the push switch, the update check and account cancel, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = MainApplication.class)
public class UserSettingActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void confirmedLogoutEndsTheSessionAndCloses() throws Exception {
        StartMain.pointAt(backend.server);
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", 0).edit().putString("uh_u_i_v", "1001").commit();
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.layout_logout);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.server.received("api/user/logout/").isEmpty());
        DialogFragment dialog = null;
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) dialog = (DialogFragment) f;
        }
        dialog.getDialog().findViewById(R.id.dialog_confirm).performClick();
        for (int i = 0; i < 200 && !settings.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(settings.isFinishing());
        assertEquals(1, backend.server.received("api/user/logout/").size());
    }

    private static void tap(View row) {
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private UserSettingActivity openSettings() throws Exception {
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settle();
        return settings;
    }

    @Test
    public void pushSwitchedOffStaysOffWhenSettingsOpenAgain() throws Exception {
        StartMain.pointAt(backend.server);
        CompoundButton push = openSettings().findViewById(R.id.setting_push_switch);
        assertTrue(push.isChecked());

        push.performClick();
        settle();
        List<String> sent = backend.server.received("api/push/set_push_switch/");
        assertEquals("0", JsonParser.parseString(sent.get(sent.size() - 1)).getAsJsonObject().get("status").getAsString());
        assertFalse(((CompoundButton) openSettings().findViewById(R.id.setting_push_switch)).isChecked());
    }

    @Test
    public void checkForUpdateOffersANewerVersionOnly() throws Exception {
        StartMain.pointAt(backend.server);
        UserSettingActivity settings = openSettings();
        tap(settings.findViewById(R.id.layout_set_check_new));
        settle();
        assertEquals("修复了播放卡顿", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version_new_content)).getText().toString());

        // the server's latest is the installed version
        ShadowDialog.getLatestDialog().dismiss();
        backend.server.store.get("latest").getAsJsonObject().addProperty("version", "1");
        tap(settings.findViewById(R.id.layout_set_check_new));
        settle();
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountCancelOpensItsPage() throws Exception {
        StartMain.pointAt(backend.server);
        UserSettingActivity settings = openSettings();
        StartMain.routerOnThisApplication();
        tap(settings.findViewById(R.id.layout_account_destroy));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://h5.vendor.example/cancel", next.getStringExtra("url"));
    }
}
