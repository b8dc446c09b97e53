package hook.framework.pm;

import android.os.Build;

import reflect.ReflectionHelper;

public class PackageUserStateHelper {

    /**
     * Builds a PackageUserState with its no-argument constructor, used as the default user state.
     * From API 33 the parser takes a FrameworkPackageUserState, whose default is its DEFAULT.
     */
    public static Object getPackageUserState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ReflectionHelper.getStaticFieldValue(getPackageUserStateClass(), "DEFAULT");
        }
        return ReflectionHelper.newInstance("android.content.pm.PackageUserState");
    }

    public static Class getPackageUserStateClass() {
        return ReflectionHelper.classForName(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? "android.content.pm.pkg.FrameworkPackageUserState" : "android.content.pm.PackageUserState");
    }

}
