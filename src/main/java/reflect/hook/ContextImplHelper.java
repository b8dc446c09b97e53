/*
 * Reads and replaces private fields of a ContextImpl: the package manager, the package info
 * object, and the base and op package names. The Context passed in must itself be a ContextImpl,
 * because Field.get and Field.set reject objects of other classes, such as a wrapper around it;
 * such a failure is printed and nothing changes.
 */
package reflect.hook;

import android.content.Context;
import android.content.pm.PackageManager;

import reflect.ReflectionHelper;

public final class ContextImplHelper {

    /**
     * android.app.ContextImpl`的成员mPackageManager并给改成Hook的版本
     */
    public static void setPackageManager(Context context, PackageManager iPackageManager){
        ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.ContextImpl"), context, "mPackageManager", iPackageManager);
    }

    public static Object getPackageInfo(Context context){
        return ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.ContextImpl"), context, "mPackageInfo");
    }

    /**
     *   ContextImpl.String mBasePackageName
     */
    public static void setBasePackageName(Context context, String packageName) {
        ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.ContextImpl"), context, "mBasePackageName", packageName);
    }

    /**
     *  ContextImpl.String mOpPackageName
     */
    public static void setOpPackageName(Context realBase, String hostName) {
            ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.ContextImpl"), realBase, "mOpPackageName", hostName);
    }
}
