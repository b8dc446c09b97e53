package com.zalretor.android.kernel;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * The kernel's registry of named services, held in the core process. Other processes reach it
 * through {@link #getKernelBinder()}, handed out by the CoreWrapper provider.
 */
public final class KernelManager {

    private static final KernelManager instance = new KernelManager();

    public static KernelManager getInstance() {
        return instance;
    }

    private final Map<String, IBinder> services = new HashMap<>();

    private final IKernelService.Stub kernelBinder = new IKernelService.Stub() {
        @Override
        public IBinder getService(String name) {
            return KernelManager.this.getService(name);
        }
    };

    private KernelManager() {
    }

    /**
     * A later binder under the same name replaces the earlier one.
     */
    public void addService(String name, IBinder service) {
        synchronized (services) {
            services.put(name, service);
        }
    }

    public IBinder getService(String name) {
        synchronized (services) {
            return services.get(name);
        }
    }

    public IBinder getBinder(String name) {
        return getService(name);
    }

    public IBinder getKernelBinder() {
        return kernelBinder;
    }
}
