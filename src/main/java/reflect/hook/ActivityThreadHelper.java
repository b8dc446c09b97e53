/*
 * Gives access to hidden state of the process's ActivityThread and its nested record classes
 * through ReflectionHelper. Most methods take the ActivityThread object, which
 * getCurrentActivityThread obtains from the static currentActivityThread method, and read or
 * replace one of its fields, such as the handler mH, the instrumentation, the initial application
 * or the bound application data. The nested classes apply the same pattern to
 * ActivityClientRecord, ProviderClientRecord and AppBindData objects, and HandlerCodes reads
 * message codes from the H handler class. Object-returning getters give null when the lookup
 * fails.
 */
package reflect.hook;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;
import java.util.Map;

import reflect.ReflectionHelper;

public final class ActivityThreadHelper {

    public static Handler getHandler(Object activityThread) {
        return (Handler) ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.ActivityThread"), activityThread, "mH");
    }

    public static Map getProviderMap(Object activityThread) {
        return (Map) ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.ActivityThread"), activityThread, "mProviderMap");
    }

    /***
     * 取值ActivityThread
     */
    public static Object getCurrentActivityThread() {
        return ReflectionHelper.invokeStaticMethod(ReflectionHelper.classForName("android.app.ActivityThread"), "currentActivityThread", null, null);
    }

    public static void setHiddenApiWarningShown(Object activityThread, boolean shown) {
        // On a release whose ActivityThread does not declare this field, the lookup throws, the
        // error is printed and nothing is set.
        ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.ActivityThread"), activityThread, "mHiddenApiWarningShown", shown);
    }

    /**
     * 获取数据结构母类 android.app.ActivityThread$AppBindData
     */
    public static Object getBoundApplication(Object activityThread) {
        // The returned object is an AppBindData instance; pass it to the AppBindData helpers below
        // to read or change it.
        return ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.ActivityThread"), activityThread, "mBoundApplication");
    }

    /**
     * android.app.ActivityThread$ApplicationThread mAppThread
     */
    public static Object getApplicationThread(Object activityThread) {
        // Calls the getApplicationThread method rather than reading a field;
        // ActivityManagerHelper.startActivity uses the result as its caller argument.
        return ReflectionHelper.invokeMethod(ReflectionHelper.classForName("android.app.ActivityThread"), activityThread, "getApplicationThread", null, null);
    }

    /**
     * 给域赋值
     * */
    public static void setInitialApplication(Object activityThread, Object value) {
        ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.ActivityThread"), activityThread, "mInitialApplication", value);
    }

    public static Application getInitialApplication(Object activityThread) {
        return (Application) ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.ActivityThread"), activityThread, "mInitialApplication");
    }

    /**
     * 给域赋值
     * */
    public static void setPackageManager(Object value){
        // sPackageManager is static, so the replacement applies to the whole process rather than
        // one ActivityThread; getPackageManager reads the same field.
        ReflectionHelper.setStaticFieldValue(ReflectionHelper.classForName("android.app.ActivityThread"), "sPackageManager", value);

    }

    public static IInterface getPackageManager(){
        return (IInterface)ReflectionHelper.getStaticFieldValue(ReflectionHelper.classForName("android.app.ActivityThread"), "sPackageManager");
    }

    public static Instrumentation getInstrumentation(Object activityThread) {
        return (Instrumentation) ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.ActivityThread"), activityThread, "mInstrumentation");
    }

    public static void setInstrumentation(Object activityThread, Instrumentation instrumentation) {
        // The new value is seen by any code that reads mInstrumentation afterwards.
        ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.ActivityThread"), activityThread, "mInstrumentation", instrumentation);
    }

    /**
     * 执行活动新的意图
     */
    public static void performNewIntents(Object activityThread, IBinder token, List<Intent> intents ) {
        // Up to API 24 performNewIntents takes a token and a list; later releases add a boolean,
        // passed true. A signature mismatch makes getDeclaredMethod throw, which is printed and
        // ignored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            ReflectionHelper.invokeMethod(ReflectionHelper.classForName("android.app.ActivityThread"), activityThread, "performNewIntents", new Class[]{IBinder.class, List.class}, new Object[]{token, intents});
        } else {
            ReflectionHelper.invokeMethod(ReflectionHelper.classForName("android.app.ActivityThread"), activityThread, "performNewIntents", new Class[]{IBinder.class, List.class, boolean.class }, new Object[]{token, intents, true});
        }
    }

    /**
     * ActivityThread生命周期响应状态码
     */
    public static class HandlerCodes {
        /**
         * The value is read from the static fields of ActivityThread$H on every call; a missing
         * field gives null, and unboxing it to int throws NullPointerException.
         */
        public static int getLaunchActivity(){
            // Activity即将被创建
            return (Integer)ReflectionHelper.getStaticFieldValue(ReflectionHelper.classForName("android.app.ActivityThread$H"), "LAUNCH_ACTIVITY");
        }

        /**
         * Read the same way as getLaunchActivity, with the same NullPointerException when the
         * field is absent.
         */
        public static int getExecuteTransaction() {
            return (Integer)ReflectionHelper.getStaticFieldValue(ReflectionHelper.classForName("android.app.ActivityThread$H"), "EXECUTE_TRANSACTION");
        }
    }

    /**
     * Reads and writes the intent, token and activityInfo fields of an
     * ActivityThread$ActivityClientRecord passed as a plain Object; an object of another class
     * makes Field.get or Field.set throw, which ends in null or no change.
     */
    public static class ActivityClientRecord {
        public static Intent getIntent(Object activityClientRecord) {
            return (Intent) ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.ActivityThread$ActivityClientRecord"), activityClientRecord, "intent");
        }

        public static IBinder getToken(Object activityClientRecord) {
            return (IBinder) ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.ActivityThread$ActivityClientRecord"), activityClientRecord, "token");
        }

        public static void setActivityInfo(Object activityClientRecord, ActivityInfo activityInfo) {
            ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.ActivityThread$ActivityClientRecord"), activityClientRecord, "activityInfo", activityInfo);
        }

        public static void setIntent(Object activityClientRecord, Intent intent) {
            ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.ActivityThread$ActivityClientRecord"), activityClientRecord, "intent", intent);
        }
    }

    /**
     * For an ActivityThread$ProviderClientRecord, mHolder comes back as Object and mProvider as
     * IInterface, and setProvider accepts any object, which Field.set checks against the field's
     * type.
     */
    public static class ProviderClientRecord {

        public static Object getHolder(Object providerClientRecord) {
            return ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.ActivityThread$ProviderClientRecord"), providerClientRecord, "mHolder");
        }

        public static IInterface getProvider(Object providerClientRecord) {
            return (IInterface) ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.ActivityThread$ProviderClientRecord"), providerClientRecord, "mProvider");
        }

        public static void setProvider(Object providerClientRecord, Object provider) {
            ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.ActivityThread$ProviderClientRecord"), providerClientRecord, "mProvider", provider);
        }
    }

    /**
     * Works on the object from getBoundApplication; setInfo stores the given object in the info
     * field, which must match that field's type for Field.set to succeed.
     */
    public static class AppBindData {
        public static ApplicationInfo getAppInfo(Object data) {
            return (ApplicationInfo) ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.ActivityThread$AppBindData"), data, "appInfo");
        }

        public static void setInfo(Object data, Object loadedApkInObj) {
            ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.ActivityThread$AppBindData"), data, "info", loadedApkInObj);
        }

        public static void setProcessName(Object data, String processName) {
            ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.ActivityThread$AppBindData"), data, "processName", processName);
        }

        public static void setInstrumentationName(Object data, ComponentName instrumentationName) {
            ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.ActivityThread$AppBindData"), data, "instrumentationName", instrumentationName);
        }
    }

    /***
     * 获取进程名
     */
    public static String getProcessName(Object activityThread){
        // Calls the no-argument getProcessName method, giving null if the method is missing or
        // throws.
        return (String)ReflectionHelper.invokeMethod(ReflectionHelper.classForName("android.app.ActivityThread"), activityThread, "getProcessName", null, null);
    }

}
