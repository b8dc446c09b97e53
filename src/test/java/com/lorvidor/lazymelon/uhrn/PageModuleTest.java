package com.lorvidor.lazymelon.uhrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.uhrn.host.ReactHostManager;
import com.lorvidor.lazymelon.uhrn.module.PageModule;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A React Native page opening native screens through PageModule, reached as a page reaches it:
 * the shared instance of ReactHostManager, with the tab's activity in front.
 */
@RunWith(RobolectricTestRunner.class)
public class PageModuleTest {

    private Activity host;
    private PageModule pages;

    @Before
    public void setUp() {
        ReactInstanceManager manager = ReactHostManager.getInstance();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        manager.onHostResume(host, null);
        pages = manager.getCurrentReactContext().getNativeModule(PageModule.class);
    }

    @Test
    public void pageByClassNameGetsTypedExtras() {
        pages.jumpPage("{\"pageName\":\"com.lorvidor.lazymelon.SplashScreenActivity\",\"loadAnimal\":1,"
                + "\"data\":[{\"type\":1,\"value\":\"77\",\"key\":\"uid\"},{\"type\":2,\"value\":\"hi\",\"key\":\"name\"}]}");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("com.lorvidor.lazymelon.SplashScreenActivity", started.getComponent().getClassName());
        assertEquals(77, started.getIntExtra("uid", 0));
        assertEquals("hi", started.getStringExtra("name"));
    }

    @Test
    public void pageByClassNameWithoutDataOpens() {
        pages.jumpPage("{\"pageName\":\"com.lorvidor.lazymelon.SplashScreenActivity\"}");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("com.lorvidor.lazymelon.SplashScreenActivity", started.getComponent().getClassName());
    }

    @Test
    public void routeOpensArouterPage() {
        StartMain.routerOnThisApplication();
        pages.jumpPage("{\"openUrl\":\"/act/main\",\"data\":[{\"type\":3,\"value\":5,\"key\":\"tab\"}]}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.lorvidor.lazymelon.ui.main.FourFeedActivity", started.getComponent().getClassName());
        assertEquals(5L, started.getLongExtra("tab", 0));
    }

    @Test
    public void badJsonOpensNothing() {
        pages.jumpPage("{pageName:");
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
