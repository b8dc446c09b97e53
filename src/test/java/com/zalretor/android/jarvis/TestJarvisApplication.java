package com.zalretor.android.jarvis;

import org.robolectric.RuntimeEnvironment;

/**
 * The test host's Application (Robolectric creates "Test" + the manifest's Application in its place):
 * JarvisApplication with the native library directory a device gives an app, an empty one here, which
 * Fresco's SoLoader reads at start (Robolectric leaves it null).
 */
public class TestJarvisApplication extends JarvisApplication {
    @Override public void onCreate() {
        getApplicationInfo().nativeLibraryDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("native-lib").toString();
        super.onCreate();
    }
}
