/*
 * Reaches the service behind android.content.ClipboardManager by reflection. getClipboardService
 * calls the static getService method with no arguments; setStaticService replaces the static
 * sService field of the class, while setService and getService work on the mService field of one
 * given instance. Setting sService alone leaves an existing instance's mService unchanged, so the
 * two fields are written separately.
 */
package hook.framework.service;

import android.os.IInterface;

import reflect.ReflectionHelper;

public final class ClipboardServiceHelper {

    public static IInterface getClipboardService() {
        return (IInterface) ReflectionHelper.invokeStaticMethod(
                ReflectionHelper.classForName("android.content.ClipboardManager"),
                "getService",
                (Class[]) null,
                (Object[]) null
        );
    }

    public static void setStaticService(Object service) {
        ReflectionHelper.setStaticFieldValue(
                ReflectionHelper.classForName("android.content.ClipboardManager"),
                "sService",
                service
        );
    }

    public static void setService(Object clipboardManagerObj, Object service) {
        ReflectionHelper.setFieldValue(
                ReflectionHelper.classForName("android.content.ClipboardManager"),
                clipboardManagerObj,
                "mService",
                service
        );
    }

    public static IInterface getService(Object clipboardManagerObj) {
        return (IInterface) ReflectionHelper.getFieldValue(
                ReflectionHelper.classForName("android.content.ClipboardManager"),
                clipboardManagerObj,
                "mService"
        );
    }
}
