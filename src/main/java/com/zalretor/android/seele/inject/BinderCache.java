/*
 * Holds a process-wide handle to a kernel service obtained through a content provider call, and
 * hands out named binders from it. connect must run before getBinder can use that handle: it calls
 * the provider, takes the binder stored under "service" in the reply and keeps it only if alive.
 * getBinder then either asks KernelManager directly (mode 1) or consults a local cache before
 * asking the kernel service.
 */
package com.zalretor.android.seele.inject;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import app.reflect.system.BundleBinderAccessor;

import com.zalretor.android.kernel.IKernelService;
import com.zalretor.android.kernel.KernelManager;
import com.zalretor.android.logging.Singleton2;
import com.zalretor.android.seele.SeeleBundles;
import com.zalretor.android.seele.proxy2.ProxyAttacher;

import java.util.WeakHashMap;

/**
 * <p>
 * The Externally connected Binder. We use it to bridge
 * the seele to host.</p>
 */
public final class BinderCache {

    /**
     * Created lazily on the first getInstance call.
     */
    private static final Singleton2<BinderCache> instanceHolder = new Singleton2<BinderCache>() {
        @Override
        protected BinderCache create() {
            return new BinderCache();
        }
    };

    public static BinderCache getInstance() {
        return instanceHolder.get();
    }

    /**
     * Keys are held weakly, so an entry can vanish once no other reference to its name string
     * remains, and the next lookup goes back to the kernel.
     */
    private final WeakHashMap<String, IBinder> binderCache;
    private IKernelService kernel;

    private BinderCache() {
        binderCache = new WeakHashMap<>(5);
    }

    /**
     * Does nothing once a live kernel binder has been taken; if the reply holds no binder or a
     * dead one, kernel stays null and a later call tries again.
     */
    public void connect(Context context) {
        if (kernel != null) {
            return;
        }

        final Bundle reply = SeeleBundles.callProvider(context,
                "com.zalretor.android.kernel.zygote.CoreWrapper", "shark", null);
        IBinder binder = BundleBinderAccessor.getBinder(reply, "service");
        if (binder != null && binder.isBinderAlive()) {
            kernel = IKernelService.Stub.asInterface(binder);
        }
    }

    @Nullable
    public IBinder getBinder(String name) {
        try {
            // In mode 1 the local cache and the kernel handle are bypassed entirely.
            if (ProxyAttacher.getInstance().getMode() == 1) {
                return KernelManager.getInstance().getBinder(name);
            }
            synchronized (binderCache) {
                if (binderCache.containsKey(name)) {
                    return binderCache.get(name);
                }
            }
            // If connect never set kernel, this throws, the exception is caught below and null is
            // returned. Null results are not cached, so a missing service is queried again on
            // every call.
            IBinder binder = kernel.getService(name);
            if (binder != null) {
                synchronized (binderCache) {
                    binderCache.put(name, binder);
                }
            }
            return binder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
