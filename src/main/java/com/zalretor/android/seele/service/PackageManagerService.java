/*
 * Keeps the parsed plugin packages in a map keyed by package name, and answers package-manager
 * queries about packages, activities and intents from that map and from an activity index built
 * while parsing. A package is visible only after parsePackage has succeeded for it. After that,
 * the lookups turn the stored parse result into framework info objects and patch them for the
 * calling user. Every read and write of the map and the activity index happens while holding the
 * lock on the packages map. register must run before getInstance returns a non-null service.
 */
package com.zalretor.android.seele.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.RemoteException;

import com.zalretor.android.kernel.KernelManager;
import com.zalretor.android.seele.resolver.ComponentResolver;
import com.zalretor.android.seele.collection.IndexedMap;
import com.zalretor.android.seele.resolver.ProviderCache;
import com.zalretor.android.seele.install.ComponentInfoResolver;
import com.zalretor.android.seele.install.PackageHolder;
import com.zalretor.android.seele.install.PluginInfo;
import com.zalretor.android.seele.user.UserId;
import com.zalretor.android.seele.util.AppInfoPatcher;
import com.zalretor.android.log.DebugLog;
import com.zalretor.android.kernel.log.LogUtil2;
import hook.framework.pm.PackageParserHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class PackageManagerService extends IPackageManager.PackageManagerStub {
    /**
     * The shared singleton. It stays null until register has run.
     */
    private static final AtomicReference<PackageManagerService> INSTANCE = new AtomicReference<>();
    private final ComponentResolver serviceResolver = new ComponentResolver();
    private final ComponentResolver activityResolver = new ComponentResolver();
    private final ProviderCache providerResolver = new ProviderCache();
    private final Map<String, PackageHolder> packages = new IndexedMap<>();

    private PackageManagerService() {
    }

    /**
     * Returns null if register has not been called yet.
     */
    public static PackageManagerService getInstance() {
        return INSTANCE.get();
    }

    // Creates the singleton once and publishes it to the kernel under "package".
    public static void register() throws RemoteException {
        if (INSTANCE.get() == null) {
            INSTANCE.set(new PackageManagerService());
        }

        // This runs on every call, so a later call adds the instance created by the first call
        // again.
        KernelManager.getInstance().addService("package", getInstance());
    }

    /**
     * Returns false when parsing yields nothing or the plugin has no source, and nothing is stored
     * in that case. On success, it writes the parsed package name, version code and version name
     * back into pluginInfo.
     */
    public boolean parsePackage(PluginInfo pluginInfo) {
        PackageHolder holder = new PackageHolder(pluginInfo);
        PackageParser.Package targetPackage = holder.parsePackage();
        if (targetPackage == null || pluginInfo.source == null){
            DebugLog.log("parserPackage");
            return false;
        }

        synchronized (packages) {
            // A second package with the same name replaces the earlier holder in the map.
            packages.put(targetPackage.packageName, holder);
            pluginInfo.packageName = targetPackage.packageName;
            pluginInfo.versionCode = targetPackage.mVersionCode;
            pluginInfo.versionName = targetPackage.mVersionName;

            final int N = targetPackage.activities.size();
            for (int i = 0; i < N; i++) {
                PackageParser.Activity activity = targetPackage.activities.get(i);
                // Activities whose manifest gives no process name run in a process named after
                // their package.
                if (activity.info.processName == null) {
                    activity.info.processName = activity.info.packageName;
                }

                LogUtil2.info("act name = "+activity.info.name);

                // Each activity is indexed here, so getActivityInfo, canHandle and
                // queryIntentActivities can find it.
                activityResolver.addComponent(activity, "activity");
            }
        }
        return true;
    }

    @Override
    public int getPackageUid(String packageName, int userId) throws RemoteException {
        synchronized (packages) {
            PackageHolder holder = packages.get(packageName);
            // The uid comes from the hash of the shared user id, so all packages that declare the
            // same shared user id get the same uid. An unknown package gives -1.
            return holder != null ? UserId.toSharedUid(holder.getConfig().sharedUserId.hashCode()) : -1;
        }
    }

    @Override
    public String[] getPackagesForUid(int uid) throws RemoteException {
        synchronized (packages) {
            List<String> pkgs = new ArrayList<>(2);
            // This reverses getPackageUid by recomputing the uid of every stored package and
            // keeping the names that match. An unmatched uid gives an empty array, not null.
            for (PackageHolder holder : packages.values()) {
                if (UserId.toSharedUid(holder.getConfig().sharedUserId.hashCode()) == uid) {
                    pkgs.add(holder.getConfig().packageName);
                }
            }
            return pkgs.toArray(new String[0]);
        }
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) throws RemoteException {
        synchronized (packages) {
            PackageHolder holder = packages.get(packageName);
            if (holder == null) {
                return null;
            }
            PackageParser.Package targetPackage = holder.getParsedPackage();
            if (targetPackage != null) {
                PluginInfo pluginInfo = packages.get(packageName).getConfig();
                // The APK file's modification time is passed for both time arguments.
                // File.lastModified gives 0 when the file does not exist.
                PackageInfo packageInfo = PackageParserHelper.generatePackageInfo(targetPackage, flags, new File(pluginInfo.apkPath).lastModified(), new File(pluginInfo.apkPath).lastModified());
                if (packageInfo != null) {
                    // Only a non-null result is patched for the given user and returned. Every
                    // other path returns null.
                    AppInfoPatcher.patchApplicationInfo(pluginInfo, packageInfo.applicationInfo, userId);
                    return packageInfo;
                }
            }
            return null;
        }
    }



    @Override
    public ActivityInfo getActivityInfo(ComponentName component, int flags, int userId) throws RemoteException {
        synchronized (packages) {
            // The lookup uses the exact ComponentName that parsePackage indexed. An unknown
            // component returns null.
            PackageParser.Activity activity = activityResolver.components.get(component);
            if (activity != null) {
                ActivityInfo activityInfo = ComponentInfoResolver.resolveActivity(activity, flags);
                // Patching uses the config of the package named in the resolved info, looked up in
                // the same map.
                AppInfoPatcher.patchComponentInfo(packages.get(activityInfo.packageName).getConfig(), activityInfo, userId);
                return activityInfo;
            }
            return null;
        }
    }

    @Override
    public boolean canHandle(ComponentName component, Intent intent, String source) throws RemoteException {

        synchronized (packages) {
            PackageParser.Activity activity = activityResolver.components.get(component);
            if (activity == null) {
                return false;
            }

            for(int i = 0; i < activity.intents.size(); ++i) {
                IntentFilter filter = activity.intents.get(i);
                // The source argument goes in the MIME type position of IntentFilter.match, which
                // returns a negative code when there is no match. The first filter that matches
                // ends the search.
                if (filter.match(intent.getAction(), source, intent.getScheme(), intent.getData(), intent.getCategories(), "shark") >= 0) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public ResolveInfo resolveIntent(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
        List<ResolveInfo> list = queryIntentActivities(intent, resolvedType, flags, userId);
        // The first entry of the query result is returned, or null if the query found nothing.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {

        ComponentName componentName = intent.getComponent();
        // On API 15 and later, an intent without a component but with a selector is resolved
        // through its selector. From this point on, the selector replaces the original intent.
        if ((componentName == null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && intent.getSelector() != null) {
            intent = intent.getSelector();
            componentName = intent.getComponent();
        }

        // An explicit component gives a list with at most one entry, built from getActivityInfo,
        // so it skips the intent filters entirely.
        if (componentName != null) {
            List<ResolveInfo> list = new ArrayList<>(1);
            ActivityInfo ai = getActivityInfo(componentName, flags, userId);
            if (ai != null) {
                ResolveInfo ri = new ResolveInfo();
                ri.activityInfo = ai;
                list.add(ri);
            }
            return list;
        }

        synchronized (packages) {
            String pkgName = intent.getPackage();
            // An implicit intent without a package is matched against every indexed activity.
            if (pkgName == null) {
                return activityResolver.queryIntent(intent, resolvedType, flags);
            }

            PackageHolder holder = packages.get(pkgName);
            // A package that was named but is unknown gives an empty list, not null.
            if (holder == null) {
                return new ArrayList<>();
            }
            PackageParser.Package targetPackage = holder.getParsedPackage();
            if (targetPackage != null) {
                // The match is limited to the activities of the named package.
                return activityResolver.queryIntentForPackage(intent, resolvedType, flags, targetPackage.activities);
            }
            return new ArrayList<>();
        }
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException {
        synchronized (packages) {
            PackageHolder holder = packages.get(packageName);
            if (holder == null) {
                return null;
            }
            PackageParser.Package targetPackage = holder.getParsedPackage();
            if (targetPackage != null) {
                // The info is generated from the stored parse result and then patched for the
                // user. A package without a parse result gives null.
                ApplicationInfo applicationInfo = PackageParserHelper.generateApplicationInfo(targetPackage, flags);
                AppInfoPatcher.patchApplicationInfo(packages.get(packageName).getConfig(), applicationInfo, userId);
                return applicationInfo;
            }
            return null;
        }
    }
}
