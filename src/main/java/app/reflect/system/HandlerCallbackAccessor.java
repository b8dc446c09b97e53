/*
 * Reads or replaces a Handler's mCallback field through reflection, so a callback can be read from
 * or installed on a handler that already exists.
 */
package app.reflect.system;

import android.os.Handler;

import reflect.ReflectionHelper;

public final class HandlerCallbackAccessor {

    public static Handler.Callback getCallback(Handler handler) {
        return (Handler.Callback) ReflectionHelper.getFieldValue(Handler.class, handler, "mCallback");
    }

    public static void setCallback(Handler handler, Handler.Callback callback) {
        ReflectionHelper.setFieldValue(Handler.class, handler, "mCallback", callback);
    }
}
