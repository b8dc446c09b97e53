/*
 * Turns a raw binder into the hidden audio service interface by calling the static asInterface of
 * its Stub class through ReflectionHelper.
 */
package app.reflect.services;

import android.os.IBinder;
import android.os.IInterface;

import reflect.ReflectionHelper;

public final class AudioServiceBridge {

    public static class AudioServiceStubAccessor {

        public static IInterface asAudioServiceInterface(IBinder binder) {
            Class clazz = ReflectionHelper.classForName("android.media.IAudioService$Stub");
            return (IInterface) ReflectionHelper.invokeStaticMethod(clazz, "asInterface",
                    new Class[] {IBinder.class}, new Object[] {binder});
        }
    }

}
