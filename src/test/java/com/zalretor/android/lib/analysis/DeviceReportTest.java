package com.zalretor.android.lib.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.BackendRule;

import com.zalretor.android.jarvis.StartMain;
import com.zalretor.android.lib.analysis.analyzer.SensorCollector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The cold-start device check runs the detectors and, while no report was accepted, sends the
 * device report; once accepted it is remembered.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceReportTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void theColdStartCheckSendsTheDeviceReportOnce() throws Exception {
        StartMain.pointAt(backend.server);
        Context app = RuntimeEnvironment.getApplication();
        SensorCollector.getInstance(app).startCollectImmediate("cold");
        for (int i = 0; i < 50 && app.getSharedPreferences("SETTING", Context.MODE_PRIVATE)
                .getInt("device_send_report", 0) == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, backend.server.received("api/device/upload_report/").size());
        assertTrue(backend.server.received("api/device/upload_report/").get(0).contains("sdk_int"));
        assertEquals(1, app.getSharedPreferences("SETTING", Context.MODE_PRIVATE).getInt("device_send_report", 0));
    }
}
