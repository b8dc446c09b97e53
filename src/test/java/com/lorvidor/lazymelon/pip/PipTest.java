package com.lorvidor.lazymelon.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import backend.BackendRule;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.network.app.DeviceAddReq;
import com.lorvidor.lazymelon.network.app.UpdateImeiReq;
import com.zalretor.android.foundation.Foundation;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PipTest {
    @Rule public BackendRule backend = new BackendRule();

    private Object result;

    private Object send(retrofit2.Call call, Pip pip) throws InterruptedException {
        result = null;
        pip.asyncRequest(call, new RspCall<RealRsp<Object>>(Object.class) {
            @Override public void onReturn(RealRsp<Object> rsp) { result = rsp; }
            @Override public void onError(Throwable t) { result = t; }
        });
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void addsDeviceThenUpdatesItsImei() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Foundation.get().active(app);
        Speedy.get().activeApi(app, backend.speedyConfig());
        Pip pip = new Pip(app);
        Gson gson = new Gson();

        RealRsp<Object> added = (RealRsp<Object>) send(pip.getApi().addDevice(gson.toJson(new DeviceAddReq("u1", "jarvis",
            "com.zalretor.android.jarvis", "default", "1.0", "000", 1, "m", "b", "x", "15", "", "1080x1920", "3.0", "480", ""))), pip);
        assertEquals("A0000", added.code);
        assertTrue(backend.server.store.get("devices").getAsJsonObject().has("u1"));

        RealRsp<Object> updated = (RealRsp<Object>) send(pip.getApi().updateDeviceInfo(gson.toJson(new UpdateImeiReq("u1", "default", "861", "1.0", "a"))), pip);
        assertEquals("A0000", updated.code);
        assertTrue(backend.server.store.get("devices").toString().contains("\"imei\":\"861\""));

        Object unknown = send(pip.getApi().updateDeviceInfo(gson.toJson(new UpdateImeiReq("u2", "default", "862", "1.0", "a"))), pip);
        assertEquals("P0001", ((CodeThrowable) unknown).code);
    }
}
