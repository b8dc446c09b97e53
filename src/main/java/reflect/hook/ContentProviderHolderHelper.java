/*
 * Reads the info field and writes the provider field of an android.app.ContentProviderHolder
 * passed as Object. Failures are printed: the getter then returns null, and the setter leaves the
 * field unchanged.
 */
package reflect.hook;

import android.content.pm.ProviderInfo;

import reflect.ReflectionHelper;

/**
 *  android.app.ContentProviderHolder
 */
public final class ContentProviderHolderHelper {

    /**  android.content.pm.ProviderInfo res **/
    public static ProviderInfo getProviderInfo(Object providerHolder){
       return (ProviderInfo) ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.ContentProviderHolder"), providerHolder, "info");
    }

    /**  设置 provider **/
    public static void setProvider(Object providerHolder, Object provider){
        ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.ContentProviderHolder"), providerHolder, "provider", provider);
    }
}
