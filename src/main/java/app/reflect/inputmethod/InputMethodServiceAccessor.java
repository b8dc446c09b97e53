/*
 * Reads and replaces the mService field of a given InputMethodManager instance through reflection.
 * The getter returns the service object that instance currently holds, and the setter puts another
 * IInterface in its place.
 */
package app.reflect.inputmethod;

import android.os.IInterface;

import reflect.ReflectionHelper;

public final class InputMethodServiceAccessor {

    public static IInterface getService(Object inputMethodManagerImpl) {
        Class clazz = ReflectionHelper.classForName("android.view.inputmethod.InputMethodManager");
        return (IInterface) ReflectionHelper.getFieldValue(clazz, inputMethodManagerImpl, "mService");
    }

    public static void setService(Object inputMethodManagerImpl, IInterface service) {
        ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.view.inputmethod.InputMethodManager"),
                inputMethodManagerImpl, "mService", service);
    }

}
