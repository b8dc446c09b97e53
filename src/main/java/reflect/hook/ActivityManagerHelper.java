/*
 * Calls methods of the hidden IActivityManager interface through reflection, choosing the
 * signature by API level where it differs. getTaskForActivity and finishActivity take the manager
 * object from the caller, while startActivity builds its argument array from the declared
 * parameter types of startActivity and sends it to the manager returned by
 * ActivityManagerNativeAccess.getDefaultInterface.
 */
package reflect.hook;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.zalretor.android.kernel.zygote.ProcessManager;
import com.zalretor.android.seele.util.ParamTypeFinder;
import com.zalretor.android.seele.util.PrimitiveDefaults;

import reflect.ReflectionHelper;

/**
 * IActivityManager 反射访问
 */
public class ActivityManagerHelper {

    public static Class getIActivityManagerClass() {
        return ReflectionHelper.classForName("android.app.IActivityManager");
    }

    public static Integer getTaskForActivity(Object iActivityManager, IBinder token, boolean onlyRoot) {
        return (Integer) ReflectionHelper.invokeMethod(ReflectionHelper.classForName("android.app.IActivityManager"), iActivityManager, "getTaskForActivity", new Class[]{IBinder.class, boolean.class}, new Object[]{token, onlyRoot});
    }

    public static int startActivity(IBinder integer, Intent intent, String type, int startflags, Bundle options) {
        // Types come from whichever startActivity overload getDeclaredMethods yields first; null
        // means the interface or method was not found, and -1 is returned.
        Class[] startMethodParams = ReflectionHelper.getMethodParameterTypes(ReflectionHelper.classForName("android.app.IActivityManager"), "startActivity");
        if (startMethodParams == null) {
            return -1;
        }
        Object[] args = new Object[startMethodParams.length];
        // When the first parameter is an IApplicationThread, it is filled with the application
        // thread of the ActivityThread that ProcessManager holds.
        if (startMethodParams[0] == ReflectionHelper.classForName("android.app.IApplicationThread")) {
            args[0] = ActivityThreadHelper.getApplicationThread(ProcessManager.getInstance().hostObject);
        }
        final int intentIndex = ParamTypeFinder.indexOf(startMethodParams, Intent.class);
        // 唯一的 IBinder 参数为 resultTo
        final int binderIndex = ParamTypeFinder.indexOf(startMethodParams, IBinder.class);
        final int bundleIndex = ParamTypeFinder.indexOf(startMethodParams, Bundle.class);
        // The resolved type is expected right after the intent, e.g. an intent at index 2 gives
        // typeIndex 3.
        final int typeIndex = intentIndex + 1;
        args[intentIndex] = intent;
        args[binderIndex] = integer;
        // The two slots after resultTo receive type and startflags; with resultTo at index 4
        // they land at 5 and 6.
        args[binderIndex + 1] = type;
        args[binderIndex + 2] = startflags;
        if (bundleIndex != -1)
        args[bundleIndex] = options;
        args[typeIndex] = intent.getType();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // From API 18 the slot just before the intent gets the calling package name; with the
            // intent at index 2, that is index 1.
            args[intentIndex - 1] = ProcessManager.getInstance().packageName;
        }
        // Runs after every known slot is set, so it sees the completed args array.
        PrimitiveDefaults.fillPrimitiveDefaults(startMethodParams, args);
        ReflectionHelper.invokeMethod(ReflectionHelper.classForName("android.app.IActivityManager"), ActivityManagerNativeAccess.getDefaultInterface(), "startActivity", startMethodParams, args);
        // The invoked call's result is not read; 1 is returned whenever the parameter types were
        // found.
        return 1;
    }

    public static boolean finishActivity(Object iActivityManager, IBinder token, int code, Intent data){
        // API 24 and later take a fourth int, passed 0; API 21 to 23 take a boolean, passed false;
        // older releases use the three-argument form. The Boolean result is unboxed, so a null
        // from a failed call throws NullPointerException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (Boolean) ReflectionHelper.invokeMethod(ReflectionHelper.classForName("android.app.IActivityManager"), iActivityManager, "finishActivity", new Class[]{IBinder.class, int.class, Intent.class, int.class}, new Object[]{token, code, data, 0});

        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return (Boolean) ReflectionHelper.invokeMethod(ReflectionHelper.classForName("android.app.IActivityManager"), iActivityManager, "finishActivity", new Class[]{IBinder.class, int.class, Intent.class, boolean.class}, new Object[]{token, code, data, false});

        } else {
            return (Boolean) ReflectionHelper.invokeMethod(ReflectionHelper.classForName("android.app.IActivityManager"), iActivityManager, "finishActivity", new Class[]{IBinder.class, int.class, Intent.class}, new Object[]{token, code, data});
        }
    }

}
