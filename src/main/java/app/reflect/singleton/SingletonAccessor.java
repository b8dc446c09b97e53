/*
 * Replaces the mInstance field of a given android.util.Singleton object with the supplied instance
 * through reflection.
 */
package app.reflect.singleton;

import reflect.ReflectionHelper;

public final class SingletonAccessor {

    public static void setSingletonInstance(Object singleton, Object instance) {
        ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.util.Singleton"),
                singleton, "mInstance", instance);
    }
}
