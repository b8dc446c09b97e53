package com.lorvidor.lazymelon.uhrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import backend.BackendRule;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.uhrn.fragment.MsgCenterFragment;
import com.lorvidor.lazymelon.uhrn.fragment.MyCenterFragment;
import com.lorvidor.lazymelon.uhrn.host.ReactHostManager;
import com.lorvidor.lazymelon.uhrn.module.PageModule;
import com.lorvidor.lazymelon.uhrn.module.UtilsModel;
import com.lorvidor.lazymelon.uhrn.photo_selector.PhotoSelectorConfig;
import com.lorvidor.lazymelon.ui.mine.UserFragment;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The msg and myself tabs as React Native pages, as the server's config (rn_open,
 * rn_my_center_open) chooses them at the start, and what their pages reach through the shared
 * instance.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReactCenterTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    /** Starts the program, signed in, with the config the server hands out at the first start. */
    private FragmentActivity mainScreen(String rnOpen, String rnMyCenterOpen) throws Exception {
        JsonObject config = backend.server.store.get("config").getAsJsonObject();
        config.addProperty("rn_open", rnOpen);
        config.addProperty("rn_my_center_open", rnMyCenterOpen);
        StartMain.pointAt(backend.server);
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", 0).edit().putString("uh_u_i_v", "1001").commit();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        return (FragmentActivity) host.top();
    }

    /** Taps a bottom tab (the bar ignores taps within 500 ms of the last, by the wall clock). */
    private static Fragment tab(FragmentActivity main, int id, String tag) throws Exception {
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void msgAndMyselfTabsShowTheirReactPages() throws Exception {
        FragmentActivity main = mainScreen("1", "1");
        Fragment msg = tab(main, R.id.four_feed_bottom_tab_msg, "bottom_tab_msg");
        assertTrue(msg instanceof MsgCenterFragment);
        assertTrue(msg.isVisible() && msg.getView() instanceof ReactRootView);
        assertSame(main.findViewById(R.id.four_feed_tab_container), msg.getView().getParent());

        Fragment mine = tab(main, R.id.four_feed_bottom_tab_myself, "bottom_tab_myself");
        assertTrue(mine instanceof MyCenterFragment);
        assertTrue(mine.isVisible() && mine.getView() instanceof ReactRootView);
        assertTrue(msg.isHidden());
    }

    @Test
    public void aTabTheConfigLeavesOffStaysNative() throws Exception {
        FragmentActivity main = mainScreen("1", "0");
        assertTrue(tab(main, R.id.four_feed_bottom_tab_myself, "bottom_tab_myself") instanceof UserFragment);
        assertTrue(tab(main, R.id.four_feed_bottom_tab_msg, "bottom_tab_msg") instanceof MsgCenterFragment);
    }

    @Test
    public void oneInstanceServesThePagesAndGoesWithTheMainScreen() throws Exception {
        FragmentActivity main = mainScreen("1", "1");
        tab(main, R.id.four_feed_bottom_tab_msg, "bottom_tab_msg");
        ReactInstanceManager shared = ReactHostManager.getInstance();
        tab(main, R.id.four_feed_bottom_tab_myself, "bottom_tab_myself");
        assertSame(shared, ReactHostManager.getInstance());
        assertSame(main, shared.getCurrentReactContext().getCurrentActivity());
        assertTrue(shared.getCurrentReactContext().getNativeModule(PageModule.class) != null);

        main.finish();
        host.runUntil("none", Duration.ofMillis(300));
        assertNull(shared.getCurrentReactContext());
        assertNotSame(shared, ReactHostManager.getInstance());
    }

    @Test
    public void pageActionsGoToTheWebPagesHandlers() throws Exception {
        FragmentActivity main = mainScreen("1", "1");
        tab(main, R.id.four_feed_bottom_tab_msg, "bottom_tab_msg");
        UtilsModel utils = ReactHostManager.getInstance().getCurrentReactContext().getNativeModule(UtilsModel.class);

        Toast before = ShadowToast.getLatestToast();
        utils.wxShare("{\"data\":\"没有动作\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowToast.getLatestToast());

        utils.wxShare("{\"action\":\"toast\",\"data\":\"已复制\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        utils.wxShare("{\"action\":\"call_phone\",\"data\":\"{\\\"phone\\\":\\\"10086\\\"}\"}");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void aSignedInUserWithNoPhoneIsAskedToBindOne() throws Exception {
        FragmentActivity main = mainScreen("1", "1");
        tab(main, R.id.four_feed_bottom_tab_msg, "bottom_tab_msg");
        UtilsModel utils = ReactHostManager.getInstance().getCurrentReactContext().getNativeModule(UtilsModel.class);
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", 0).edit().putString("uh_p_h_v", "13800000000").commit();
        utils.wxBindPhone();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dialogs(main));

        RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", 0).edit().remove("uh_p_h_v").commit();
        utils.wxBindPhone();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dialogs(main));
    }

    private static int dialogs(FragmentActivity main) {
        int n = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            n += f instanceof DialogFragment ? 1 : 0;
        }
        return n;
    }

    @Test
    public void photoPickerOpensForTheMainScreensResult() throws Exception {
        FragmentActivity main = mainScreen("1", "1");
        new PhotoSelectorConfig().open(main, 1);
        ShadowActivity.IntentForResult several = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(188, several.requestCode);
        assertEquals("image/*", several.intent.getType());
        assertTrue(several.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        new PhotoSelectorConfig().setMaxSelectNum(1).open(main, 2);
        ShadowActivity.IntentForResult one = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("video/*", one.intent.getType());
        assertTrue(!one.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
    }
}
