/*
 * Reads and writes private Activity state through ReflectionHelper: its token, parent, finished
 * flag, result code and result data. Every field is looked up on Activity itself, so the methods
 * work for any subclass instance.
 */
package reflect.hook;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;

import reflect.ReflectionHelper;

public final class ActivityFields {

    public static IBinder getToken(Activity activity){
       return (IBinder)ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.Activity"), activity , "mToken");
    }

    public static Activity getParent(Activity activity) {
        return (Activity)ReflectionHelper.getFieldValue(Activity.class, activity , "mParent");
    }

    /**
     * 获取完成状态
     */
    public  static boolean isFinished(Activity activity){
       // The boxed Boolean is unboxed here, so a failed lookup, which returns null, throws
       // NullPointerException; getResultCode behaves the same way with Integer.
       return (Boolean)ReflectionHelper.getFieldValue(Activity.class, activity, "mFinished");
    }

    /**
     * 设置完成状态
     */
    public static void setFinished(Activity activity, boolean finished){
        ReflectionHelper.setFieldValue(Activity.class, activity, "mFinished", finished);
    }

    /**
     * 获取返回码
     */
    public static int getResultCode(Activity activity){
        return  (Integer)ReflectionHelper.getFieldValue(Activity.class, activity, "mResultCode");
    }

    /**
     * 获取返回intent
     */
    public static Intent getResultData(Activity activity){
        return (Intent)ReflectionHelper.getFieldValue(Activity.class, activity, "mResultData");
    }

}
