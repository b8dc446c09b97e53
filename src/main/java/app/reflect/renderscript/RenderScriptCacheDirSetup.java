/*
 * Calls the static setupDiskCache(File) of RenderScriptCacheDir with the given directory.
 * RenderScriptCacheSetup makes the same call on the RenderScript class itself.
 */
package app.reflect.renderscript;

import java.io.File;

import reflect.ReflectionHelper;

public final class RenderScriptCacheDirSetup {

    public static void enableScriptCacheDir(File cacheDir) {
        Class clazz = ReflectionHelper.classForName("android.renderscript.RenderScriptCacheDir");
        ReflectionHelper.invokeStaticMethod(clazz, "setupDiskCache",
                new Class[] {File.class}, new Object[] {cacheDir});
    }

}
