package com.zalretor.android.service;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.reflect.system.BundleBinderAccessor;

import com.zalretor.android.kernel.IKernelService;
import com.zalretor.android.kernel.KernelManager;
import com.zalretor.android.logging.Singleton2;
import com.zalretor.android.kernel.zygote.ProcessManager;
import com.zalretor.android.seele.SeeleBundles;

import java.util.WeakHashMap;

/**
 * Process-wide lookup of named binders. The core process asks KernelManager directly; other
 * processes go through IKernelService.
 */
public final class ServiceManager {

	/**
	 * Keys are weak, so an entry can disappear and force a fresh remote lookup.
	 */
	private final WeakHashMap<String, IBinder> mBinderCache =
			new WeakHashMap<>(10);

	private IKernelService mKernelService;

	private static final Singleton2<ServiceManager> sHolder = new Singleton2() {

		@Override
		protected Object create() {
			return createInstance();
		}

		protected ServiceManager createInstance() {
			return new ServiceManager();
		}
	};

	public static ServiceManager getInstance() {
		return sHolder.get();
	}

	private ServiceManager() {
	}

	public void initFromBundle(Bundle extras) {
		// The first live binder wins, and later bundles are ignored.
		if (mKernelService != null) {
			return;
		}

		IBinder binder = BundleBinderAccessor.getBinder(extras, "service");
		// A missing or dead binder leaves mKernelService null, so a later call can retry.
		if (binder == null || !binder.isBinderAlive()) {
			return;
		}

		mKernelService = IKernelService.Stub.asInterface(binder);
	}

	public IBinder getService(String name) {
        try {
            ProcessManager processManager = ProcessManager.getInstance();
            if (processManager.isCoreProcess()) {
                return KernelManager.getInstance().getService(name);
            }

            // A cache hit skips the remote call. Null results are never cached, so they are looked
            // up again every time.
            synchronized (mBinderCache) {
                if (mBinderCache.get(name) != null) {
                    return mBinderCache.get(name);
                }
            }
            if (mKernelService == null) {
                // If the bundle built from the process context has no live binder, mKernelService
                // stays null.
                initFromContext(ProcessManager.getInstance().context);
                if (mKernelService == null) {
                    return null;
                }
            }
            IBinder binder = mKernelService.getService(name);
            if (binder != null) {
                synchronized (mBinderCache) {
                    mBinderCache.put(name, binder);
                }
            }
            return binder;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
	}


	public void initFromContext(Context context) {
		Bundle bundle = SeeleBundles.fillBundle(context, new Bundle());
		// Goes through the singleton, which is this same object because the constructor is
		// private.
		ServiceManager.getInstance().initFromBundle(bundle);
	}

}
