/*
 * Keeps an in-memory registry of plugin packages keyed by package name and publishes itself to the
 * kernel under the name "bundle". Registration runs a fixed pipeline: parse the package through
 * PackageManagerService, create its directories, extract native libraries, assign a user id, and
 * only then store the entry, so a failure in parsing or directory setup leaves nothing recorded.
 * Lookups and listing read the same map; unregistering deletes the installer's files and drops the
 * entry.
 */
package com.zalretor.android.seele.service;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.RemoteException;

import com.zalretor.android.kernel.KernelManager;
import com.zalretor.android.kernel.zygote.ProcessManager;
import com.zalretor.android.seele.collection.IndexedMap;
import com.zalretor.android.seele.install.NativeLibExtractor;
import com.zalretor.android.seele.install.PluginInfo;
import com.zalretor.android.seele.install.SeeleInstaller;
import com.zalretor.android.seele.user.OffsetHolder;
import com.zalretor.android.seele.user.UserId;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>
 * The plugin manager service provides register, unregister, get activity/service info
 * to all processes.</p>
 */
public final class PluginManagerService extends IBundleManager.BundleManagerStub {

    /**
     * Holds the single service created by register; getInstance returns null until register has
     * run.
     */
    private static final AtomicReference<PluginManagerService> instance;

    private final IndexedMap<String, PluginInfo> bundles;

    static {
        instance = new AtomicReference<>();
    }

    public static PluginManagerService getInstance() {
        return instance.get();
    }

    /**
     * A repeated call reuses the existing instance but publishes it to the kernel again.
     */
    public static void register() throws RemoteException {
        if (instance.get() == null) {
            instance.set(new PluginManagerService());
        }

        KernelManager.getInstance().addService("bundle", getInstance());
    }

    private PluginManagerService() {
        this.bundles = new IndexedMap<>(5);
    }

    @Override
    public boolean register(PluginInfo targetBundle) throws RemoteException {
        // An already registered package returns true at once without reparsing, even if
        // targetBundle differs from the stored entry.
        final PluginInfo bundle = findBundle(targetBundle.packageName);
        if (bundle != null)  {
            return true;
        }

        final PackageManagerService pm = PackageManagerService.getInstance();
        if (!pm.parsePackage(targetBundle)) {
            return false;
        }

        final SeeleInstaller seeleInstaller = new SeeleInstaller(ProcessManager.getInstance().context, targetBundle);
        if (!seeleInstaller.prepareDirs()) {
            return false;
        }

        final NativeLibExtractor extractor = new NativeLibExtractor(ProcessManager.getInstance().context, targetBundle);
        extractor.extractNativeLibs();

        final OffsetHolder holder = new OffsetHolder();
        // The user id comes from the offset a fresh OffsetHolder reports, treated as a uid.
        final int uid = holder.getOffset();
        targetBundle.userId = UserId.getUserIdFromUid(uid);
        // targetBundle itself, now carrying the user id, becomes the stored entry, so later
        // findBundle calls return this same object.
        bundles.put(targetBundle.packageName, targetBundle);
        return true;
    }

    @Override
    public boolean unregister(PluginInfo targetBundle) throws RemoteException {
        // Cleans up files and removes the entry from bundles, so findBundle no longer returns it
        // afterwards.
        final SeeleInstaller seeleInstaller = new SeeleInstaller(ProcessManager.getInstance().context, targetBundle);
        seeleInstaller.cleanup();
        bundles.remove(targetBundle.packageName);

        // Returns true even when the package was never registered.
        return true;
    }

    @Override
    public List<PluginInfo> getBundleList(int user) throws RemoteException {
        // Builds a fresh list, so callers can change it without touching the registry; the user
        // argument is not consulted, so every registered bundle is returned.
        List<PluginInfo> bundleInfos = new ArrayList<>(bundles.size());
        for (String bundle : bundles.keySet()) {
            bundleInfos.add(bundles.get(bundle));
        }

        return bundleInfos;
    }

    @Override
    public PluginInfo findBundle(String packageName) throws RemoteException {
        // Returns null for an unknown package name.
        return bundles.get(packageName);
    }

    @Override
    public ActivityInfo getActivityInfo(Intent i, int flags) throws RemoteException {
        return null;
    }

    @Override
    public ServiceInfo getServiceInfo(Intent i, int flags) throws RemoteException {
        return null;
    }

    @Override
    public void update(PluginInfo plugin) throws RemoteException {

    }

    @Override
    public void remove(PluginInfo plugin) throws RemoteException {

    }

    @Override
    public void clear() throws RemoteException {

    }

    @Override
    public String getVersion() throws RemoteException {
        return null;
    }
}
