package com.zalretor.android.jarvis;

import org.robolectric.RuntimeEnvironment;

/**
 * The test host's Application (Robolectric creates "Test" + the manifest's Application in its place):
 * JarvisApplication with the native library directory a device gives an app, an empty one here, which
 * Fresco's SoLoader reads at start (Robolectric leaves it null). A new process has no last tap: Robolectric's clock
 * restarts each test while the tap guard's static does not, so it is cleared here.
 */
public class TestJarvisApplication extends JarvisApplication {
    @Override public void onCreate() {
        getApplicationInfo().nativeLibraryDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("native-lib").toString();
        super.onCreate();
        try {
            java.lang.reflect.Field last = com.zalretor.record.util.FastClickChecker.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, -500);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
