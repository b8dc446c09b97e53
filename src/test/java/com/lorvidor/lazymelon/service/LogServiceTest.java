package com.lorvidor.lazymelon.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import backend.BackendRule;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.util.database.log.LogManager;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * The log service that the main screen binds uploads the logs kept when their post failed.
 * It uploads only with a ticket token, which the program asks of the stand-in at the splash.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LogServiceTest {
    @Rule public BackendRule backend = new BackendRule();

    /** A kept log is posted again as it was written. */
    private boolean uploaded(String event) {
        return backend.server.received("log/").stream().anyMatch(body -> body.contains(event));
    }

    @Test
    public void aKeptLogIsUploadedByTheLogService() throws Exception {
        StartMain.pointAt(backend.server);
        Application app = RuntimeEnvironment.getApplication();
        // the device's part: the bound service runs, and its binder answers the main screen's binding
        LogService service = Robolectric.buildService(LogService.class).create().get();
        Intent bind = new Intent(app, LogService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, LogService.class), service.onBind(bind));
        LogManager.getInstance().write("{\"event\":\"kept_event\"}");

        StartMain host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        for (int i = 0; i < 1000 && !uploaded("kept_event"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(uploaded("kept_event"));
    }
}
