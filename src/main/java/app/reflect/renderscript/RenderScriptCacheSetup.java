/*
 * Calls the static setupDiskCache(File) of RenderScript with the given directory.
 * RenderScriptCacheDirSetup makes the same call on RenderScriptCacheDir.
 */
package app.reflect.renderscript;

import java.io.File;

import reflect.ReflectionHelper;

public final class RenderScriptCacheSetup {

    public static void enableDiskCache(File cacheDir) {
        Class clazz = ReflectionHelper.classForName("android.renderscript.RenderScript");
        ReflectionHelper.invokeStaticMethod(clazz, "setupDiskCache",
                new Class[] {File.class}, new Object[] {cacheDir});
    }

}
