/*
 * Turns a raw binder into the hidden media router service interface by calling the static
 * asInterface of its Stub class through ReflectionHelper.
 */
package app.reflect.services;

import android.os.IBinder;
import android.os.IInterface;

import reflect.ReflectionHelper;

public final class MediaRouterServiceBridge {

    public static class MediaRouterStubAccessor {

        public static IInterface asMediaRouterInterface(IBinder binder) {
            Class clazz = ReflectionHelper.classForName("android.media.IMediaRouterService$Stub");
            return (IInterface) ReflectionHelper.invokeStaticMethod(clazz, "asInterface",
                    new Class[] {IBinder.class}, new Object[] {binder});
        }
    }

}
