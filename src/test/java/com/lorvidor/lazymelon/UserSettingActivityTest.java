package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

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

import java.time.Duration;

import backend.BackendRule;

/** Settings: logging out asks first, then ends the session on the server and closes the screen. */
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
}
