package com.zalretor.android.jarvis.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zalretor.android.jarvis.JarvisApplication;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.login.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendRule;

/** The game's home: logging in with an SMS code, and the home header that follows. */
@RunWith(RobolectricTestRunner.class)
public class GameLoginTest {
    @Rule public BackendRule backend = new BackendRule();

    private IndexActivity home;

    @Before
    public void openHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences(JarvisApplication.HOST_SETTINGS, 0).edit()
                .putString("game_host", backend.server.host()).commit();
        UserManager.get().clearGameUserInfo();
        home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.findViewById(R.id.user_info_default).performClick();
        idle();
        home.findViewById(R.id.login_index_phone_btn_).performClick();
        idle();
        ((EditText) home.findViewById(R.id.login_phone_number_et)).setText("13800000002");
        home.findViewById(R.id.login_phone_captch_tip).performClick();
        waitFor(() -> !backend.server.received("verify/captcha/send/").isEmpty());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String sentCode() {
        return backend.server.store.get("game").getAsJsonObject().getAsJsonObject("captchas").get("13800000002").getAsString();
    }

    @Test
    public void logsInWithTheSmsCodeAndShowsThePlayer() {
        ((EditText) home.findViewById(R.id.login_phone_captch_et)).setText(sentCode());
        home.findViewById(R.id.login_phone_ok).performClick();
        TextView name = home.findViewById(R.id.user_info_name);
        waitFor(() -> "接龙达人".contentEquals(name.getText()));
        assertEquals(1002L, UserManager.get().getGameUserInfo().uid);
        assertEquals("860", ((TextView) home.findViewById(R.id.user_info_score)).getText().toString());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() {
        String wrong = sentCode().equals("0000") ? "1111" : "0000";
        ((EditText) home.findViewById(R.id.login_phone_captch_et)).setText(wrong);
        home.findViewById(R.id.login_phone_ok).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.get().isLogin());
    }
}
