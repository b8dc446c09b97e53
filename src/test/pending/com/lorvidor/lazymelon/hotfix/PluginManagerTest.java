package com.lorvidor.lazymelon.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.lang.reflect.Field;

import backend.BackendRule;

import com.lorvidor.lazymelon.ForegroundTracker;
import com.zalretor.android.jarvis.StartMain;
import com.lorvidor.lazymelon.hotfix.model.PluginInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The hot patch sync that ForegroundTracker (registered by the Application) starts when an
 * activity starts asks the backend for the components and keeps their records.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PluginManagerTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void anActivityStartSyncsTheComponentList() throws Exception {
        StartMain.pointAt(backend.server);
        // a fresh process: no sync made by an earlier test's activities in this sandbox
        for (Class<?> c : new Class<?>[] {ForegroundTracker.class, PluginManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Robolectric.buildActivity(android.app.Activity.class).setup();
        for (int i = 0; i < 50 && PluginStore.getInstance().getPluginInfo("jsbundle") == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, backend.server.received("api/component/get_list/").size());
        PluginInfo saved = PluginStore.getInstance().getPluginInfo("jsbundle");
        assertTrue(saved != null && saved.getVersion() == 3);
    }
}
