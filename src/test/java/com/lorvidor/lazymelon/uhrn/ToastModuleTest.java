package com.lorvidor.lazymelon.uhrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.lorvidor.lazymelon.uhrn.module.ToastModule;
import com.lorvidor.lazymelon.uhrn.rnpackage.ReactExtensionPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A React Native page's toast, through the module its package registers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastModuleTest {

    private ToastModule module() {
        ReactInstanceManager manager = ReactInstanceManager.builder()
                .setApplication(RuntimeEnvironment.getApplication())
                .addPackage(new ReactExtensionPackage())
                .build();
        return manager.getCurrentReactContext().getNativeModule(ToastModule.class);
    }

    @Test
    public void pageToastIsShown() {
        module().show("已保存", 1);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestAndEmptyMessagesAreDropped() {
        ToastModule toast = module();
        toast.show("request failed: 500", 0);
        toast.show("", 0);
        assertNull(ShadowToast.getLatestToast());
    }
}
