/*
 * Turns a raw binder into the hidden graphics stats interface by calling the static asInterface of
 * its Stub class through ReflectionHelper.
 */
package app.reflect.view;

import android.os.IBinder;
import android.os.IInterface;

import reflect.ReflectionHelper;

public final class GraphicsStatsBridge {

    public static class GraphicsStatsStubAccessor {

        public static IInterface asGraphicsStats(IBinder binder) {
            Class clazz = ReflectionHelper.classForName("android.view.IGraphicsStats$Stub");
            return (IInterface) ReflectionHelper.invokeStaticMethod(clazz, "asInterface",
                    new Class[] {IBinder.class}, new Object[] {binder});
        }
    }

}
