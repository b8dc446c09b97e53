package com.zalretor.android.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalretor.android.jarvis.account.AccountActivity;
import com.zalretor.android.jarvis.game.GameResultActivity;
import com.zalretor.android.jarvis.h5.FeedbackActivity;
import com.zalretor.android.jarvis.index.IndexActivity;
import com.zalretor.android.jarvis.login.UserManager;
import com.zalretor.android.jarvis.rank.NoteActivity;
import com.zalretor.android.jarvis.rank.RankActivity;
import com.zalretor.android.jarvis.setting.SettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendRule;

/** The game's home (its launcher) against the game-server stand-in: login, rank, notes, account, results. */
@RunWith(RobolectricTestRunner.class)
public class GameHomeTest {
    @Rule public BackendRule backend = new BackendRule();

    private IndexActivity home;

    @Before
    public void openHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences(JarvisApplication.HOST_SETTINGS, 0).edit()
                .putString("game_host", backend.server.host()).commit();
        UserManager.get().clearGameUserInfo();
        home = Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** In the login sheet: picks phone login and asks for a code for the phone. */
    private void askCode(String phone) {
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.login_index_phone_btn_).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.findViewById(R.id.login_phone_number_et)).setText(phone);
        home.findViewById(R.id.login_phone_captch_tip).performClick();
        waitFor(() -> !backend.server.received("verify/captcha/send/").isEmpty());
    }

    private void enterCode(String code) {
        ((EditText) home.findViewById(R.id.login_phone_captch_et)).setText(code);
        home.findViewById(R.id.login_phone_ok).performClick();
    }

    private String sentCode(String phone) {
        return sentCode(backend, phone);
    }

    /** The code the stand-in sent to the phone, once its handler has stored it (the request is recorded first). */
    static String sentCode(BackendRule backend, String phone) {
        BooleanSupplier stored = () -> backend.server.store.get("game") != null
                && backend.server.store.get("game").getAsJsonObject().has("captchas")
                && backend.server.store.get("game").getAsJsonObject().getAsJsonObject("captchas").has(phone);
        waitFor(stored);
        return backend.server.store.get("game").getAsJsonObject().getAsJsonObject("captchas").get(phone).getAsString();
    }

    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void login(String phone) {
        home.findViewById(R.id.user_info_default).performClick();
        askCode(phone);
        enterCode(sentCode(phone));
        waitFor(() -> UserManager.get().isLogin());
    }

    @Test
    public void logsInWithTheSmsCodeAndShowsThePlayer() {
        login("13800000002");
        TextView name = home.findViewById(R.id.user_info_name);
        waitFor(() -> "接龙达人".contentEquals(name.getText()));
        assertEquals(1002L, UserManager.get().getGameUserInfo().uid);
        assertEquals("860", ((TextView) home.findViewById(R.id.user_info_score)).getText().toString());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() {
        home.findViewById(R.id.user_info_default).performClick();
        askCode("13800000002");
        enterCode(sentCode("13800000002").equals("0000") ? "1111" : "0000");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.get().isLogin());
    }

    @Test
    public void aShortPhoneNumberAsksForNoCode() {
        home.findViewById(R.id.user_info_default).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.login_index_phone_btn_).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.findViewById(R.id.login_phone_number_et)).setText("1380000");
        home.findViewById(R.id.login_phone_captch_tip).performClick();
        assertEquals("请输入正确手机号!", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.received("verify/captcha/send/").isEmpty());
    }

    @Test
    public void aCodeRequestThatFailsStopsTheCountdown() throws Exception {
        // the game's server can't be reached
        RuntimeEnvironment.getApplication().getSharedPreferences(JarvisApplication.HOST_SETTINGS, 0).edit()
                .putString("game_host", "127.0.0.1:1").commit();
        home.findViewById(R.id.user_info_default).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.login_index_phone_btn_).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.findViewById(R.id.login_phone_number_et)).setText("13800000002");
        home.findViewById(R.id.login_phone_captch_tip).performClick();
        waitFor(() -> "获取验证码失败！".equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发送验证码", ((TextView) home.findViewById(R.id.login_phone_captch_tip)).getText().toString());
    }

    @Test
    public void aNewPhoneBecomesANewPlayer() {
        login("13900001234");
        TextView name = home.findViewById(R.id.user_info_name);
        waitFor(() -> "玩家1234".contentEquals(name.getText()));
    }

    @Test
    public void rankListsThePlayersByCoins() {
        home.findViewById(R.id.index_btn_billboard_layout).performClick();
        RankActivity rank = next(RankActivity.class);
        waitFor(() -> texts(rank.findViewById(R.id.rank0)).contains("接龙达人"));
        assertTrue(texts(rank.findViewById(R.id.rank2)).contains("成语小将"));
        waitFor(() -> texts(rank.findViewById(R.id.rv_rank)).contains("一字千金"));
    }

    @Test
    public void notesAskForLoginThenShowThePlayersIdioms() {
        home.findViewById(R.id.index_btn_dict_layout).performClick();
        askCode("13800000001");
        enterCode(sentCode("13800000001"));
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        NoteActivity notes = next(NoteActivity.class);
        waitFor(() -> texts(notes.findViewById(R.id.rv_note)).contains("【释义】精神振奋，气概豪迈。"));
    }

    @Test
    public void accountShowsTheLoggedInPlayersStats() {
        login("13800000004");
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.user_info_default).performClick();
        AccountActivity account = next(AccountActivity.class);
        assertEquals("马到成功", ((TextView) account.findViewById(R.id.account_user_name)).getText().toString());
        TextView answers = account.findViewById(R.id.account_score_1_value);
        waitFor(() -> "60".contentEquals(answers.getText()));
        assertEquals("45", ((TextView) account.findViewById(R.id.account_score_2_value)).getText().toString());
        // 540 coins: three of the five players have fewer
        assertEquals("60%的玩家", ((TextView) account.findViewById(R.id.account_score_3_value)).getText().toString());
    }

    @Test
    public void feedbackOpensTheGamesFeedbackPageOnItsHost() {
        login("13800000005");
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.user_info_default).performClick();
        AccountActivity account = next(AccountActivity.class);
        account.findViewById(R.id.account_open_feedback).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        WebView web = findWebView(feedback.findViewById(android.R.id.content));
        assertEquals(backend.server.url() + "feedback/?status_bar_height=20", shadowOf(web).getLastLoadedUrl());
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView web = findWebView(((ViewGroup) view).getChildAt(i));
                if (web != null) return web;
            }
        }
        return null;
    }

    @Test
    public void logoutFromSettingsEndsTheSession() {
        login("13800000003");
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.user_info_default).performClick();
        AccountActivity account = next(AccountActivity.class);
        account.findViewById(R.id.account_setting).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        setting.findViewById(R.id.setting_logout_layout).performClick();
        waitFor(() -> "退出成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.get().isLogin());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_index_need_login).getVisibility());
        assertFalse(backend.server.store.get("game").getAsJsonObject().has("current_uid"));
    }

    @Test
    public void aLogoutTheServerRefusesKeepsThePlayer() {
        login("13800000003");
        backend.server.store.get("game").getAsJsonObject().remove("current_uid");
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.user_info_default).performClick();
        AccountActivity account = next(AccountActivity.class);
        account.findViewById(R.id.account_setting).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        setting.findViewById(R.id.setting_logout_layout).performClick();
        waitFor(() -> "退出失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserManager.get().isLogin());
    }

    @Test
    public void resultShowsTheRoomsPlayers() {
        login("13800000001");
        shadowOf(home).clearNextStartedActivities();
        GameResultActivity.showResult(home, "501");
        GameResultActivity result = next(GameResultActivity.class);
        View root = result.findViewById(android.R.id.content);
        waitFor(() -> texts(root).contains("接龙达人"));
        assertTrue(texts(root).contains("成语小将"));
    }
}
