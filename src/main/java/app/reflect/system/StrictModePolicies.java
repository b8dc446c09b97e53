/*
 * Writes StrictMode's static sVmPolicyMask and reads its static sVmPolicy through reflection. It
 * can also set the mask field of a VmPolicy object, such as the one getVmPolicy returns.
 */
package app.reflect.system;

import android.os.Build;
import android.os.StrictMode;

import reflect.ReflectionHelper;

public final class StrictModePolicies {

    public static void setVmPolicyMask(int mask) {
        ReflectionHelper.setStaticFieldValue(ReflectionHelper.classForName("android.os.StrictMode"),
                "sVmPolicyMask", mask);
    }

    public static Object getVmPolicy() {
        return ReflectionHelper.getStaticFieldValue(ReflectionHelper.classForName("android.os.StrictMode"),
                "sVmPolicy");
    }

    //StrictMode.VmPolicy
    public static class VmPolicyMaskAccessor {

        public static void setMask(Object policy, int mask) {
            // Below API 28 (P) the call does nothing and the policy object is left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ReflectionHelper.setFieldValue(StrictMode.VmPolicy.class, policy, "mask", mask);
            }
        }
    }

}
