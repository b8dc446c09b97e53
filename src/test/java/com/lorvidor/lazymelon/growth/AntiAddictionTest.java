package com.lorvidor.lazymelon.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.teenage.AntiAddictionListener;
import com.lorvidor.lazymelon.teenage.AntiAddictionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Teen mode on the main screen: offered once a day while the config switch is on, and a mode change reaches the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AntiAddictionTest {

    @Test
    public void offeredOnceADayAndChangesReachTheHost() {
        // The framework's clock (DateUtils' today) starts at the epoch, the day of "never shown" (0): it is set to the app's clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ClientConfig.saveConfig(new Gson().fromJson("{\"anti_addiction_switch\":1,\"anti_addiction_item\":{}}", Object.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        AntiAddictionManager manager = new AntiAddictionManager(activity);
        manager.init();
        manager.setListener(new AntiAddictionListener() {
            @Override public void onModeChanged() { heard.add("changed"); }
            @Override public void onModeUnchanged() { heard.add("unchanged"); }
        });

        assertTrue(manager.showIfNeeded());
        assertFalse(manager.showIfNeeded());

        PrefsStore.setTeenagerStatus(1);
        manager.checkState();
        manager.checkState();
        assertEquals("[changed]", heard.toString());
    }
}
