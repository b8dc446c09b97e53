/*
 * Reaches into android.content.ContentResolver by reflection: setPackageName overwrites the
 * mPackageName field of one given resolver, and acquireProvider calls the resolver's
 * acquireProvider(Uri) method and returns its result cast to IInterface. Both look up the class by
 * name on every call.
 */
package hook.framework.service;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.IInterface;

import reflect.ReflectionHelper;

public final class ContentResolverHelper {

    public static void setPackageName(ContentResolver contentResolver, String packageName) {
        ReflectionHelper.setFieldValue(
                ReflectionHelper.classForName("android.content.ContentResolver"),
                contentResolver,
                "mPackageName",
                packageName
        );
    }

    public static IInterface acquireProvider(ContentResolver contentResolver, Uri uri) {
        return (IInterface) ReflectionHelper.invokeMethod(
                ReflectionHelper.classForName("android.content.ContentResolver"),
                contentResolver,
                "acquireProvider",
                new Class[]{Uri.class},
                new Object[]{uri}
        );
    }
}
