package com.zalretor.android.seele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zalretor.android.kernel.KernelManager;
import com.zalretor.android.kernel.zygote.ProcessManager;
import com.zalretor.android.seele.inject.BinderCache;
import com.zalretor.android.seele.inject.SeeleInjector;
import com.zalretor.android.seele.install.PluginInfo;
import com.zalretor.android.seele.proxy.ActivityClient;
import com.zalretor.android.seele.proxy.BundleClient;
import com.zalretor.android.seele.service.PackageManagerService;
import com.zalretor.android.seele.service.PluginManagerService;
import com.zalretor.android.seele.util.PluginPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginInstallTest {

    /** The kernel set up in this app; the build's resource apk, which carries this app's manifest, serves as the plug-in. */
    private static PluginInfo plugin(Application app) throws Exception {
        SeeleInjector.getInstance().init(app);
        File apk = new File(app.getCacheDir(), "plugin.apk");
        Files.copy(new File("target/android/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PluginInfo plugin = new PluginInfo();
        plugin.apkPath = apk.getAbsolutePath();
        return plugin;
    }

    @Test
    public void anInstalledPluginsActivitiesAreKnownToTheKernel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginInfo plugin = plugin(app);

        assertTrue(BundleClient.getInstance().sendBundle(plugin));

        ActivityInfo info = PackageManagerService.getInstance().getActivityInfo(
                new ComponentName(plugin.packageName, "com.lorvidor.lazymelon.SplashScreenActivity"), 0, 0);
        assertTrue(info.applicationInfo.sourceDir.contains("Bundle_space"));
        assertTrue(new File(info.applicationInfo.sourceDir).isFile());
        // another process reaches the same services through the kernel's provider
        BinderCache.getInstance().connect(app);
        assertSame(KernelManager.getInstance().getService("bundle"), BinderCache.getInstance().getBinder("bundle"));
    }

    @Test
    public void aPluginWhoseApkCannotBeCopiedIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginInfo plugin = plugin(app);
        plugin.packageName = "com.zalretor.android.jarvis";
        plugin.pluginName = "blocked";
        // not installed by an earlier test of this process; a folder stands where its copy goes
        PluginManagerService.getInstance().unregister(plugin);
        new File(PluginPaths.getPluginDir(ProcessManager.getInstance().context, plugin), "base.apk/x").mkdirs();

        assertFalse(BundleClient.getInstance().sendBundle(plugin));
    }

    @Test
    public void aFileThatIsNoApkIsRefusedAndAnUnknownActivityNotLaunched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SeeleInjector.getInstance().init(app);
        File notApk = new File(app.getCacheDir(), "broken.apk");
        Files.write(notApk.toPath(), new byte[]{1, 2, 3});
        PluginInfo plugin = new PluginInfo();
        plugin.apkPath = notApk.getAbsolutePath();

        assertFalse(BundleClient.getInstance().sendBundle(plugin));
        assertEquals(-1, ActivityClient.getInstance().startActivity(
                new Intent().setClassName("no.such.plugin", "no.such.plugin.Main")));
    }
}
