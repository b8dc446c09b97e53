/*
 * Reaches into the hidden name-value caches of Settings through reflection. The three cache
 * getters return the static sNameValueCache object of System, Secure or Global. That object can be
 * passed to NameValueCacheAccessor to read or replace its mContentProvider directly. It can also
 * be passed to SettingsProviderHolderAccessor to get its mProviderHolder, whose mContentProvider
 * ContentProviderHolderAccessor then reads or replaces.
 */
package app.reflect.settings;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.IInterface;
import android.provider.Settings;

import reflect.ReflectionHelper;

public final class SettingsAccessors {

    public static class SystemSettingsCache {

        public static Object getCache() {
            return ReflectionHelper.getStaticFieldValue(Settings.System.class, "sNameValueCache");
        }
    }

    public static class SecureSettingsCache {

        public static Object getCache() {
            return ReflectionHelper.getStaticFieldValue(Settings.Secure.class, "sNameValueCache");
        }
    }

    /**
     * Works on the holder object returned by SettingsProviderHolderAccessor.getProviderHolder, not
     * on the cache itself.
     */
    public static class ContentProviderHolderAccessor {

        public static Object getContentProvider(Object holder) {
            Class clazz = ReflectionHelper.classForName("android.provider.Settings$ContentProviderHolder");
            return ReflectionHelper.getFieldValue(clazz, holder, "mContentProvider");
        }

        public static void setContentProvider(Object holder, IInterface provider) {
            Class clazz = ReflectionHelper.classForName("android.provider.Settings$ContentProviderHolder");
            ReflectionHelper.setFieldValue(clazz, holder, "mContentProvider", provider);
        }
    }

    public static class SettingsProviderHolderAccessor {

        /**
         * The argument is a cache object from one of the getCache methods, and the result is meant
         * for ContentProviderHolderAccessor.
         */
        public static Object getProviderHolder(Object cache) {
            Class clazz = ReflectionHelper.classForName("android.provider.Settings$NameValueCache");
            return ReflectionHelper.getFieldValue(clazz, cache, "mProviderHolder");
        }
    }

    public static class NameValueCacheAccessor {

        /**
         * Reads the provider field held directly on the cache object, without going through a
         * holder.
         */
        public static Object getContentProvider(Object cache) {
            Class clazz = ReflectionHelper.classForName("android.provider.Settings$NameValueCache");
            return ReflectionHelper.getFieldValue(clazz, cache, "mContentProvider");
        }

        /**
         * The setter takes any Object, while ContentProviderHolderAccessor's setter requires an
         * IInterface.
         */
        public static void setContentProvider(Object cache, Object provider) {
            Class clazz = ReflectionHelper.classForName("android.provider.Settings$NameValueCache");
            ReflectionHelper.setFieldValue(clazz, cache, "mContentProvider", provider);
        }
    }

    public static class GlobalSettingsCache {

        /**
         * TargetApi only silences lint and adds no runtime check, so callers must guard for API
         * 17, where Settings.Global first appears.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public static Object getCache() {
            return ReflectionHelper.getStaticFieldValue(Settings.Global.class, "sNameValueCache");
        }
    }

}
