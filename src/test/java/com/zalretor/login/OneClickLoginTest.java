package com.zalretor.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.listener.LoginListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * One-click login: the quick-login dialog (LoginManager2.loginWithDialog) and the carrier sign-in
 * (flash_login on), which is not available here and falls back to LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class OneClickLoginTest {
    private final List<String> results = new ArrayList<>();
    private MainApplication app;

    private final LoginListener listener = new LoginListener() {
        @Override public void onLoginSuccess() { results.add("success"); }
        @Override public void onLoginFail(EMConstant.LoginFailEnum e) { results.add("fail " + e); }
        @Override public void onLoginCancel() { results.add("cancel"); }
        @Override public void onLogout() { }
        @Override public void onCloseDrawers() { }
        @Override public void onUserPrivacy() { }
        @Override public void onUserMent() { }
        @Override public void onOauth(String source, String openId) { }
    };

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    private FragmentActivity showDialog() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginManager2.getInstance().setSource("mine").loginWithDialog(host, listener).setTitle("登录后才能评论").show();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void theDialogLeadsToPhoneLogin() {
        FragmentActivity host = showDialog();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        android.view.View view = dialog.getDialog().getWindow().getDecorView();
        assertEquals("登录后才能评论", ((android.widget.TextView) view.findViewById(R.id.quick_title)).getText().toString());
        view.findViewById(R.id.ql_rl_sj_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[]", results.toString());
    }

    @Test
    public void closingTheDialogCancelsTheLogin() {
        FragmentActivity host = showDialog();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        dialog.getDialog().getWindow().getDecorView().findViewById(R.id.login_img_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[cancel]", results.toString());
    }

    @Test
    public void carrierSignInFallsBackToTheLoginScreen() {
        com.google.gson.internal.LinkedTreeMap<String, Object> config = new com.google.gson.internal.LinkedTreeMap<>();
        config.put("flash_login", "1");
        com.lorvidor.lazymelon.commonlib.ClientConfig.saveActivityConfig(app, config);
        org.junit.Assert.assertTrue(app.isQuickLogin());
        LoginManager2.getInstance().login(listener);

        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[]", results.toString());
    }
}
