package com.zalretor.libs.glide;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Glide finds the app's module by name and so hands out the app's request types. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoader2Test {
    @Test
    public void requestsAreTheAppsChainableRequests() {
        Object request = ImageLoader2.with(RuntimeEnvironment.getApplication()).load("http://127.0.0.1/a.png");
        assertTrue(request instanceof GlideImageRequest);
    }
}
