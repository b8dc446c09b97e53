/*
 * Calls the static setupDiskCache(File) of ThreadedRenderer with the given directory.
 * HardwareRendererCacheSetup makes the same call on HardwareRenderer.
 */
package app.reflect.view;

import java.io.File;

import reflect.ReflectionHelper;

public final class ThreadedRendererCacheSetup {

    public static void enableThreadedCache(File cacheDir) {
        Class clazz = ReflectionHelper.classForName("android.view.ThreadedRenderer");
        ReflectionHelper.invokeStaticMethod(clazz, "setupDiskCache",
                new Class[] {File.class}, new Object[] {cacheDir});
    }

}
