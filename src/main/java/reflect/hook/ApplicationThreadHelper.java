/*
 * Turns a binder into an application thread interface, using IApplicationThread$Stub.asInterface
 * when SeeleCheck.useApplicationThreadStub is true and the static
 * ApplicationThreadNative.asInterface otherwise.
 */
package reflect.hook;

import android.os.IBinder;
import android.os.IInterface;

import com.zalretor.android.seele.compat.SeeleCheck;

import reflect.ReflectionHelper;

public final class ApplicationThreadHelper {

    public static IInterface asInterface(IBinder binder) {
        if (SeeleCheck.useApplicationThreadStub()) {
            return ApplicationThreadStubHelper.ApplicationThreadStub.asInterface(binder);
        }
        return (IInterface) ReflectionHelper.invokeStaticMethod(ReflectionHelper.classForName("android.app.ApplicationThreadNative"), "asInterface", new Class[]{IBinder.class}, new Object[]{binder});
    }

}
