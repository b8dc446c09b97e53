/*
 * Calls the static asInterface method of IApplicationThread$Stub through reflection for
 * ApplicationThreadHelper; a failed lookup or call gives null.
 */
package reflect.hook;

import android.os.IBinder;
import android.os.IInterface;

import reflect.ReflectionHelper;

public class ApplicationThreadStubHelper {

    public static final class ApplicationThreadStub {
        public static IInterface asInterface(IBinder obj) {
           return (IInterface)ReflectionHelper.invokeStaticMethod(ReflectionHelper.classForName("android.app.IApplicationThread$Stub"), "asInterface", new Class[]{IBinder.class}, new Object[]{obj});
        }
    }
}
