/*
 * Reads, replaces and inspects the static gDefault field of ActivityManagerNative, and calls its
 * static getDefault method to get the current activity manager interface, which
 * ActivityManagerHelper.startActivity uses. getDefaultType returns the field's declared type, not
 * the class of its current value.
 */
package reflect.hook;

import android.os.IInterface;

import reflect.ReflectionHelper;

public class ActivityManagerNativeAccess {

    // 获取 gDefault
    public static Object getDefault(){
        return ReflectionHelper.getStaticFieldValue(ReflectionHelper.classForName("android.app.ActivityManagerNative"), "gDefault");
    }

    // 设置 gDefault
    public static void setDefault(Object value){
         ReflectionHelper.setStaticFieldValue(ReflectionHelper.classForName("android.app.ActivityManagerNative"), "gDefault", value);
    }

    //获取类类型
    public static Class getDefaultType() {
        return ReflectionHelper.getFieldType(ReflectionHelper.classForName("android.app.ActivityManagerNative"), "gDefault");
    }

    public static IInterface getDefaultInterface(){
       return (IInterface)ReflectionHelper.invokeStaticMethod(ReflectionHelper.classForName("android.app.ActivityManagerNative"), "getDefault", null, null);
    }


}
