package com.zalretor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import backend.BackendRule;

import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.WEAuthData;
import com.zalretor.android.lib.pip.req.login.wechat.LoginReq;
import com.zalretor.login.listener.LoginListener;
import com.zalretor.login.wechat.WeChatLoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat login: with no WeChat app the login screen says so; a WeChat account the server has no
 * phone for goes on to PhoneNumberBindActivity, which binds a phone with an SMS code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class WeChatLoginTest {
    @Rule public BackendRule backend = new BackendRule();

    private final List<String> results = new ArrayList<>();
    private MainApplication app;

    private final LoginListener listener = new LoginListener() {
        @Override public void onLoginSuccess() { results.add("success"); }
        @Override public void onLoginFail(EMConstant.LoginFailEnum e) { results.add("fail " + e); }
        @Override public void onLoginCancel() { results.add("cancel"); }
        @Override public void onLogout() { }
        @Override public void onCloseDrawers() { results.add("close"); }
        @Override public void onUserPrivacy() { }
        @Override public void onUserMent() { }
        @Override public void onOauth(String source, String openId) { }
    };

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        Speedy.get().activeApi(app, backend.speedyConfig());
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void withoutWeChatTheLoginScreenAsksToInstallIt() {
        LoginManager2.getInstance().login(listener);
        org.robolectric.android.controller.ActivityController<LoginActivity> login =
            Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        View wx = login.get().findViewById(R.id.login_iv_login_wx);
        wx.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        wx.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(login.get().isFinishing());
        assertTrue(results.isEmpty());
        login.pause().stop().destroy();
    }

    private PhoneNumberBindActivity bindScreen(String openId) throws InterruptedException {
        LoginManager2.getInstance().setLoginListener(listener);
        WEAuthData auth = new WEAuthData();
        auth.access_token = "token-" + openId;
        auth.openid = openId;
        new WeChatLoginManager().loginWithServer(new LoginReq(app.getUdid2(), 1, openId, auth.access_token, 1), auth);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PhoneNumberBindActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(PhoneNumberBindActivity.class, next[0]).setup().get();
    }

    @Test
    public void aNewWeChatAccountBindsAPhone() throws Exception {
        PhoneNumberBindActivity bind = bindScreen("wx-openid-9");
        ((EditText) bind.findViewById(R.id.login_etxt_moble_num)).setText("13900000010");
        bind.findViewById(R.id.login_txt_get_code).performClick();
        await(() -> backend.server.store.containsKey("captchas"));
        String code = ((JsonObject) backend.server.store.get("captchas")).get("13900000010").getAsString();
        ((EditText) bind.findViewById(R.id.login_etxt_verify_code)).setText(code);
        bind.findViewById(R.id.login_etxt_in_system).performClick();
        await(() -> !results.isEmpty());

        assertEquals("[success]", results.toString());
        assertTrue(bind.isFinishing());
        JsonObject users = backend.server.store.get("users").getAsJsonObject();
        assertEquals("wx-openid-9", users.getAsJsonObject("13900000010").get("open_id").getAsString());
        assertFalse(users.has("wx:wx-openid-9"));
    }

    @Test
    public void aPhoneOfAnotherAccountCannotBeBound() throws Exception {
        PhoneNumberBindActivity bind = bindScreen("wx-openid-8");
        ((EditText) bind.findViewById(R.id.login_etxt_moble_num)).setText("13800000001");
        bind.findViewById(R.id.login_txt_get_code).performClick();
        await(() -> "手机已注册".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("手机已注册", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.received("api/user/get_captcha/").isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void theSkipButtonShowsWhenTheConfigLetsBindingBeSkipped() throws Exception {
        app.getSharedPreferences("CLIENT_CONFIG_SP", 0).edit().putInt("wechat_bind_phone", 1).commit();
        PhoneNumberBindActivity bind = bindScreen("wx-openid-7");
        assertEquals(View.VISIBLE, bind.findViewById(R.id.phone_bind_skip).getVisibility());
    }
}
