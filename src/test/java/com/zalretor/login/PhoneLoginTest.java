package com.zalretor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendRule;

import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.login.listener.LoginListener;

import java.time.Duration;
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
 * Logging in with a phone number and an SMS code: LoginManager2.login opens LoginActivity, as the
 * app's login buttons do; the code comes from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PhoneLoginTest {
    @Rule public BackendRule backend = new BackendRule();

    private final List<String> results = new ArrayList<>();
    private MainApplication app;
    private org.robolectric.android.controller.ActivityController<LoginActivity> login;

    @org.junit.After
    public void closeLogin() {
        login.pause().stop().destroy();
    }

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        Speedy.get().activeApi(app, backend.speedyConfig());
        UserInfoManager.clearUserInfo(app);
    }

    private LoginActivity openLogin() {
        LoginManager2.getInstance().login(new LoginListener() {
            @Override public void onLoginSuccess() { results.add("success"); }
            @Override public void onLoginFail(EMConstant.LoginFailEnum e) { results.add("fail " + e); }
            @Override public void onLoginCancel() { results.add("cancel"); }
            @Override public void onLogout() { }
            @Override public void onCloseDrawers() { }
            @Override public void onUserPrivacy() { }
            @Override public void onUserMent() { }
            @Override public void onOauth(String source, String openId) { }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        return login.get();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String requestCode(LoginActivity activity, String phone) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.login_etxt_moble_num)).setText(phone);
        activity.findViewById(R.id.login_txt_get_code).performClick();
        await(() -> backend.server.store.containsKey("captchas")
            && ((JsonObject) backend.server.store.get("captchas")).has(phone));
        return ((JsonObject) backend.server.store.get("captchas")).get(phone).getAsString();
    }

    private void logIn(LoginActivity activity, String code) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.login_etxt_verify_code)).setText(code);
        activity.findViewById(R.id.login_etxt_in_system).performClick();
        await(() -> !results.isEmpty() || activity.isFinishing());
    }

    /**
     * A new process of a signed-out user: the earlier test's Application, which singletons still hold,
     * forgets its user, and the login manager, whose listeners are that test's screens, starts afresh.
     */
    public static void signedOutInANewProcess() throws Exception {
        if (AppContextHolder.getAppContext() != null) {
            UserInfoManager.clearUserInfo(AppContextHolder.getAppContext());
        }
        java.lang.reflect.Field manager = LoginManager2.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /**
     * On the login screen that the program opened: a new number, the code the stand-in sent, then the
     * profile step with a nickname of the user's own.
     */
    public static void logInWithANickname(StartMain host, BackendRule backend, String phone, String nickname) throws Exception {
        host.runUntil("LoginActivity", Duration.ofSeconds(10));
        Activity login = host.top();
        ((EditText) login.findViewById(R.id.login_etxt_moble_num)).setText(phone);
        login.findViewById(R.id.login_txt_get_code).performClick();
        for (int i = 0; i < 500 && !(backend.server.store.get("captchas") instanceof JsonObject
                && ((JsonObject) backend.server.store.get("captchas")).has(phone)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String code = ((JsonObject) backend.server.store.get("captchas")).get(phone).getAsString();
        ((EditText) login.findViewById(R.id.login_etxt_verify_code)).setText(code);
        login.findViewById(R.id.login_etxt_in_system).performClick();
        host.runUntil("LoginNextActivity", Duration.ofSeconds(10));
        Activity profile = host.top();
        ((EditText) profile.findViewById(R.id.nick_name)).setText(nickname);
        profile.findViewById(R.id.male).performClick();
        profile.findViewById(R.id.ok).performClick();
    }

    @Test
    public void logsInWithTheCodeTheServerSent() throws Exception {
        LoginActivity activity = openLogin();
        logIn(activity, requestCode(activity, "13800000001"));

        assertEquals("[success]", results.toString());
        assertEquals("10001", UserInfoManager.getUserId(app));
        assertEquals("小明", UserInfoManager.getNickName(app));
        assertEquals(" 登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewNumberRegistersAndGoesOnToTheProfileStep() throws Exception {
        LoginActivity activity = openLogin();
        logIn(activity, requestCode(activity, "13900000009"));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginNextActivity.class.getName(), next.getComponent().getClassName());
        LoginNextActivity profile = Robolectric.buildActivity(LoginNextActivity.class, next).setup().get();
        assertEquals("用户0009", ((EditText) profile.findViewById(R.id.nick_name)).getText().toString());
        profile.findViewById(R.id.male).performClick();
        profile.findViewById(R.id.ok).performClick();
        await(() -> !results.isEmpty());

        assertEquals("[success]", results.toString());
        JsonObject user = backend.server.store.get("users").getAsJsonObject().getAsJsonObject("13900000009");
        assertEquals(1, user.get("sex").getAsInt());
        assertEquals(0, user.get("need_update_user_profile").getAsInt());
    }

    /** The profile step's age picker, with the last age ("其它") chosen, opens on it again. */
    @Test
    public void theAgePickerOpensOnTheLastAgeChosen() throws Exception {
        LoginActivity activity = openLogin();
        logIn(activity, requestCode(activity, "13900000008"));
        LoginNextActivity profile = Robolectric.buildActivity(LoginNextActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        PopupWindow ages = agePicker(profile);
        NumberPicker picker = ages.getContentView().findViewById(R.id.number_picker);
        picker.setValue(picker.getMaxValue());
        ages.getContentView().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its closing animation
        assertEquals("其它", ((TextView) profile.findViewById(R.id.age)).getText().toString());

        picker = agePicker(profile).getContentView().findViewById(R.id.number_picker);
        assertEquals(picker.getMaxValue(), picker.getValue());
    }

    private PopupWindow agePicker(Activity profile) {
        profile.findViewById(R.id.age_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its opening animation
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        LoginActivity activity = openLogin();
        String code = requestCode(activity, "13800000001");
        logIn(activity, code.equals("1111") ? "2222" : "1111");

        assertEquals("[fail VerifyCodeErr]", results.toString());
        assertEquals(" 登录失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(backend.server.store.containsKey("session"));
    }

    @Test
    public void afterAWrongCodeTheWeChatButtonStillAnswers() throws Exception {
        LoginActivity activity = openLogin();
        String code = requestCode(activity, "13800000001");
        logIn(activity, code.equals("1111") ? "2222" : "1111");
        View wx = activity.findViewById(R.id.login_iv_login_wx);
        wx.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        wx.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMalformedNumberGetsNoCode() throws Exception {
        LoginActivity activity = openLogin();
        ((EditText) activity.findViewById(R.id.login_etxt_moble_num)).setText("2380000000");
        activity.findViewById(R.id.login_txt_get_code).performClick();

        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.received("api/user/get_captcha/").isEmpty());
    }
}
