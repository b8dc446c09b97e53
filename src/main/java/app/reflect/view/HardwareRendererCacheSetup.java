/*
 * Calls the static setupDiskCache(File) of HardwareRenderer with the given directory.
 * ThreadedRendererCacheSetup makes the same call on ThreadedRenderer.
 */
package app.reflect.view;

import java.io.File;

import reflect.ReflectionHelper;

public final class HardwareRendererCacheSetup {

    public static void enableHardwareCache(File cacheDir) {
        Class clazz = ReflectionHelper.classForName("android.view.HardwareRenderer");
        ReflectionHelper.invokeStaticMethod(clazz, "setupDiskCache",
                new Class[] {File.class}, new Object[] {cacheDir});
    }

}
