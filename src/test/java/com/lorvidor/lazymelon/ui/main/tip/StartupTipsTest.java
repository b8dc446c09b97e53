package com.lorvidor.lazymelon.ui.main.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import backend.BackendRule;

import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.ui.mine.VideoTabTest;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The main screen's start-up tips, in turn once the feed has loaded: the privacy notice, then the teen-mode offer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartupTipsTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    @Before
    public void setUp() throws Exception {
        // DateUtils' today starts at the epoch, the day of "never shown": the framework's clock is set to the app's.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        JsonObject config = backend.server.store.get("config").getAsJsonObject();
        config.addProperty("is_show_private_popout", "1");
        config.addProperty("anti_addiction_switch", 1);
        StartMain.pointAt(backend.server);
    }

    @After
    public void tearDown() {
        host.closeAll();
        VideoTabTest.signedOut();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static SimpleDialog notice(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SimpleDialog) return (SimpleDialog) f;
        }
        return null;
    }

    private FragmentActivity startMain() throws Exception {
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        return (FragmentActivity) host.top();
    }

    @Test
    public void privacyNoticeAgreedThenTeenModeOffered() throws Exception {
        FragmentActivity main = startMain();
        await(() -> notice(main) != null);
        View view = notice(main).getDialog().getWindow().getDecorView();
        assertEquals(main.getString(R.string.dialog_info_protect_content),
                ((TextView) view.findViewById(R.id.tv_protect_content)).getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        view.findViewById(R.id.tv_info_protect_confirm).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(PrefsStore.isInfoProtectShown());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(main.getString(R.string.anti_addiction_dialog_content), shadowOf(offer).getMessage().toString());
    }

    @Test
    public void anAgreedNoticeIsNotShownAgain() throws Exception {
        // agreed on an earlier start
        RuntimeEnvironment.getApplication().getSharedPreferences("INFO_PROTECT", 0).edit().putBoolean("SP_INFO_PROTECT_SHOWN", true).commit();
        FragmentActivity main = startMain();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(notice(main));
    }

    /** The teen mode turned on from the offer: back on the main screen, a tab tapped, the pages kept from teens are gone. */
    @Test
    public void teenModeFromTheOfferReachesTheMainScreen() throws Exception {
        VideoTabTest.signedIn(backend, "1001"); // the myself tab needs a signed-in user
        RuntimeEnvironment.getApplication().getSharedPreferences("INFO_PROTECT", 0).edit().putBoolean("SP_INFO_PROTECT_SHOWN", true).commit();
        FragmentActivity main = startMain();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ViewPager pager = main.findViewById(R.id.view_pager);
        int pages = pager.getAdapter().getCount();

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runUntil("AntiAddictionActivity", Duration.ofSeconds(5));
        host.top().findViewById(R.id.tv_anti_addiction_toggle).performClick();
        host.top().findViewById(R.id.iv_back).performClick();
        host.runUntil("FourFeedActivity", Duration.ofSeconds(5));
        main.findViewById(R.id.four_feed_bottom_tab_myself).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pager.getAdapter().getCount() < pages);
    }
}
