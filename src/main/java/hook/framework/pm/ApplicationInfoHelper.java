/*
 * Writes the scanSourceDir and scanPublicSourceDir fields of an android.content.pm.ApplicationInfo
 * by reflection. Both new values are typed Object and handed on unchanged, so the caller must pass
 * a value the field's declared type accepts.
 */
package hook.framework.pm;

import reflect.ReflectionHelper;

public final class ApplicationInfoHelper {

    public static void setScanSourceDir(Object applicationInfo, Object scanSourceDir) {
        ReflectionHelper.setFieldValue(
                ReflectionHelper.classForName("android.content.pm.ApplicationInfo"),
                applicationInfo,
                "scanSourceDir",
                scanSourceDir);
    }

    public static void setScanPublicSourceDir(Object applicationInfo, Object scanPublicSourceDir) {
        ReflectionHelper.setFieldValue(
                ReflectionHelper.classForName("android.content.pm.ApplicationInfo"),
                applicationInfo,
                "scanPublicSourceDir",
                scanPublicSourceDir);
    }
}
