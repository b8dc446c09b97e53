package com.zalretor.android.seele;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import app.reflect.system.BundleBinderAccessor;

/**
 * Bundles that carry binders between the host and the kernel, fetched through content provider
 * calls.
 */
public final class SeeleBundles {

    public static final String CORE_AUTHORITY = "com.zalretor.android.kernel.zygote.CoreWrapper";

    private SeeleBundles() {
    }

    /**
     * Calls the provider of the authority; null when it is not there or the call fails.
     */
    public static Bundle callProvider(Context context, String authority, String method, Bundle args) {
        try {
            return context.getContentResolver().call(Uri.parse("content://" + authority), method, null, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Puts the kernel's binder under "service" when the core provider hands one out.
     */
    public static Bundle fillBundle(Context context, Bundle bundle) {
        Bundle reply = callProvider(context, CORE_AUTHORITY, "shark", null);
        IBinder binder = reply != null ? BundleBinderAccessor.getBinder(reply, "service") : null;
        if (binder != null) {
            BundleBinderAccessor.putBinder(bundle, "service", binder);
        }
        return bundle;
    }
}
