/*
 * Reads the static IActivityManagerSingleton field of ActivityManager, giving null when the field
 * is absent.
 */
package reflect.hook;

import reflect.ReflectionHelper;

public final class ActivityManagerSingleton {

    public static Object getSingleton(){
       return ReflectionHelper.getStaticFieldValue(ReflectionHelper.classForName("android.app.ActivityManager"), "IActivityManagerSingleton");
    }
}
