package hook.framework.pm;

import reflect.ReflectionHelper;

public class PackageUserStateHelper {

    /**
     * Builds a PackageUserState with its no-argument constructor, used as the default user state.
     */
    public static Object getPackageUserState() {
        return ReflectionHelper.newInstance("android.content.pm.PackageUserState");
    }

}
