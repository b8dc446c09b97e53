package com.lorvidor.lazymelon.growth;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendRule;

import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.uikit.dialog.ToastDialog;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The daily sign-in: a phone login from the main screen signs in once a day, and the main screen says so. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DailySignInTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    @Before
    public void pointAtBackend() throws Exception {
        StartMain.pointAt(backend.server);
    }

    private void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            host.runUntil("-", Duration.ofMillis(20));
        }
    }

    /** The login screen the main screen's shared parts open (AppManger's gotoLogin), with an SMS code. */
    private void phoneLogin(FragmentActivity main) throws Exception {
        ((MainApplication) main.getApplication()).gotoLogin(main);
        host.runUntil("LoginActivity", Duration.ofSeconds(5));
        FragmentActivity login = (FragmentActivity) host.top();
        ((EditText) login.findViewById(R.id.login_etxt_moble_num)).setText("13800000001");
        login.findViewById(R.id.login_txt_get_code).performClick();
        await(() -> backend.server.store.containsKey("captchas")
                && ((JsonObject) backend.server.store.get("captchas")).has("13800000001"));
        ((EditText) login.findViewById(R.id.login_etxt_verify_code)).setText(
                ((JsonObject) backend.server.store.get("captchas")).get("13800000001").getAsString());
        login.findViewById(R.id.login_etxt_in_system).performClick();
        host.runUntil("FourFeedActivity", Duration.ofSeconds(5));
    }

    private static ToastDialog toast(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToastDialog) return (ToastDialog) f;
        }
        return null;
    }

    @Test
    public void aLoginSignsInOnceADayAndTheMainScreenShowsIt() throws Exception {
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        FragmentActivity main = (FragmentActivity) host.top();

        phoneLogin(main);
        await(() -> toast(main) != null);
        View shown = toast(main).getDialog().getWindow().getDecorView();
        assertEquals("签到成功", ((TextView) shown.findViewById(R.id.text1)).getText().toString());
        assertEquals("收获2朵金花", ((TextView) shown.findViewById(android.support.v4.R.id.text2)).getText().toString());

        phoneLogin(main);
        await(() -> backend.server.received("api/growth_invite/v2/all/state/").size() == 2);
        host.runUntil("-", Duration.ofMillis(200));
        assertEquals(1, backend.server.received("api/growth_invite/v2/sign/trigger/").size());
    }
}
