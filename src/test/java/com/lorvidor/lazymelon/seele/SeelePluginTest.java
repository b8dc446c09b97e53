package com.lorvidor.lazymelon.seele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import backend.BackendRule;

import com.google.gson.JsonObject;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.android.lib.db.room.persistence.ModuleInfo;
import com.zalretor.android.lib.db.room.util.Injection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The UGC editor plug-in: when the server's config marks it for update, the main screen's seele
 * services fetch it from the server (checked by its md5) and, at the next start, install it, so the
 * gallery can launch it; a module that is no apk is fetched but not installed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SeelePluginTest {
    @Rule public BackendRule backend = new BackendRule();

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The seele singletons as a new process has them (an earlier test of this class left its own). */
    private static void newProcess() throws Exception {
        SeeleInstaller.getInstance().installedModules.clear();
        SeeleInstaller.getInstance().moduleInfoSource = null;
        for (Class<?> c : new Class<?>[] {SeeleDownloader.class, Injection.class}) {
            java.lang.reflect.Field single = c.getDeclaredField(c == Injection.class ? "moduleInfoSource" : "instance");
            single.setAccessible(true);
            single.set(null, null);
        }
    }

    /** From the launcher to the main screen; the device runs the services it started, the installer as at the next start. */
    private ModuleInfo fetchAndInstall(BooleanSupplier installed) throws Exception {
        newProcess();
        ((JsonObject) backend.server.store.get("config")).addProperty("modules_is_update", "{\"" + SeeleUtil.wrapperPackage + "\":1}");
        StartMain.pointAt(backend.server);
        StartMain host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(PullService.class.getName()) && started.contains(InstallService.class.getName()));

        Robolectric.buildService(PullService.class).create();
        ModuleInfo[] module = new ModuleInfo[1];
        await(() -> (module[0] = Injection.provideModuleInfoSource(app).getModuleInfoFromModuleId(SeeleUtil.wrapperPackage, 1)) != null);
        Robolectric.buildService(InstallService.class).create();
        await(installed);
        host.closeAll();
        return module[0];
    }

    @Test
    public void thePluginIsFetchedAndInstalled() throws Exception {
        ModuleInfo module = fetchAndInstall(() -> SeeleLauncher.getInstance().getLaunchIntent(SeeleUtil.ModuleType.UGC) != null);

        assertEquals(new File("target/android/resources.ap_").length(), new File(module.localPath).length());
        Intent launch = SeeleLauncher.getInstance().getLaunchIntent(SeeleUtil.ModuleType.UGC);
        assertEquals(SeeleUtil.mainActivityName, launch.getComponent().getClassName());
        assertEquals(1, launch.getIntExtra("version_code", 0));
    }

    @Test
    public void aModuleThatIsNoApkIsFetchedButNotInstalled() throws Exception {
        File notApk = new File("target/not-a-plugin.apk");
        Files.write(notApk.toPath(), new byte[] {1, 2, 3});
        backend.server.store.get("modules").getAsJsonArray().get(0).getAsJsonObject().addProperty("apk", notApk.getPath());

        ModuleInfo module = fetchAndInstall(() -> true);
        Thread.sleep(2000);

        assertEquals(3, new File(module.localPath).length());
        assertNull(SeeleLauncher.getInstance().getLaunchIntent(SeeleUtil.ModuleType.UGC));
    }
}
