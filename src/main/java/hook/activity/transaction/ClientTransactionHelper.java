/*
 * Reads the mActivityToken and mActivityCallbacks fields of an
 * android.app.servertransaction.ClientTransaction by reflection, returning the token as an IBinder
 * and the callbacks as a raw List. The argument is typed Object, so it must be a ClientTransaction
 * instance for either field read to apply.
 */
package hook.activity.transaction;

import android.os.IBinder;

import java.util.List;

import reflect.ReflectionHelper;

public final class ClientTransactionHelper {

    public static IBinder getActivityToken(Object clientTransactionObj) {
        Class clientTransactionCls = ReflectionHelper.classForName(
                "android.app.servertransaction.ClientTransaction");
        return (IBinder) ReflectionHelper.getFieldValue(clientTransactionCls, clientTransactionObj,
                "mActivityToken");
    }

    public static List getActivityCallbacks(Object clientTransactionObj) {
        Class clientTransactionCls = ReflectionHelper.classForName(
                "android.app.servertransaction.ClientTransaction");
        return (List) ReflectionHelper.getFieldValue(clientTransactionCls, clientTransactionObj,
                "mActivityCallbacks");
    }
}
