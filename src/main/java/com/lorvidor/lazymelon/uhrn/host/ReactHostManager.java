/*
 * Keeps one process-wide ReactInstanceManager in a static field, shared by the React fragments.
 * createInstance registers the native packages, picks the JS bundle (a downloaded plugin file or
 * the packaged asset) and reports which one was loaded. preloadInstance and getInstance both build
 * the manager on demand. destroyInstance tears it down so the next call rebuilds it.
 */
package com.lorvidor.lazymelon.uhrn.host;

import android.app.Application;
import android.text.TextUtils;

import com.BV.LinearGradient.LinearGradientPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.lorvidor.lazymelon.hotfix.PluginStore;
import com.lorvidor.lazymelon.hotfix.model.PluginInfo;
import com.lorvidor.lazymelon.hotpatch.HotPatchLogger;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uhrn.rnpackage.ReactCorePackage;
import com.lorvidor.lazymelon.uhrn.rnpackage.ReactExtensionPackage;
import com.lorvidor.lazymelon.uhrn.rnpackage.ReactSupportPackage;
import com.lorvidor.lazymelon.uhrn.util.ReactLogger;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.zalretor.android.lib.AppManger;

public class ReactHostManager {

    private static ReactInstanceManager instance;

    /**
     * Builds the shared manager on the first call and warms it up; later calls return it
     * unchanged. If the build fails, it returns null and leaves the field null, so the next call
     * tries again.
     */
    public static ReactInstanceManager preloadInstance(Application application) {
        if (instance == null) {
            instance = createInstance(application);
            if (instance == null) {
                return null;
            }

            ReactRootView reactRootView = new ReactRootView(application);
            // Starting a throwaway root view makes the manager begin creating its React context.
            // The view is unmounted at once, while the manager keeps the context for later
            // screens.
            reactRootView.startReactApplication(instance, "preload", null);
            reactRootView.unmountReactApplication();

            LogReporter.getInstance().reportEvent("react_native_preloading", "normal");
        }
        return instance;
    }

    // create Instance
    public static ReactInstanceManager getInstance() {
        if (instance == null) {
            instance = createInstance(AppManger.getInstance().getApp());
        }
        return instance;
    }

    private static ReactInstanceManager createInstance(Application application) {
        ReactInstanceManagerBuilder reactInstanceManagerBuilder = ReactInstanceManager.builder();

        reactInstanceManagerBuilder.setApplication(application)
                .setJSMainModulePath("index")
                .addPackage(new MainReactPackage())
                .addPackage(new ReactCorePackage())
                .addPackage(new ReactExtensionPackage())
                .addPackage(new LinearGradientPackage())
                .addPackage(new ReactSupportPackage())
                .addPackage(new RNGestureHandlerPackage())
                .addPackage(new RNScreensPackage())
                .addPackage(new ReanimatedPackage())
                .addPackage(new LottiePackage())
                .addPackage(new SvgPackage())
                .addPackage(new ReactVideoPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED);

        // Developer support is off, so the bundle always comes from the file or asset chosen
        // below.
        try {
            PluginInfo pluginInfo = PluginStore.getInstance().getLocalPlugin("index_android_center");
            // Stays "system" when the packaged asset is used, which marks that case in the load
            // report.
            String jsPath="system";
            // The downloaded bundle is used only when the app is not running as an overlay and the
            // stored plugin has a non-zero version and a non-empty file path. For example, version
            // 3 with a path loads that file, while version 0 falls back to the packaged asset.
            if (!AppManger.getInstance().getIsOverlay() && pluginInfo != null && pluginInfo.getVersion() != 0
                    && !TextUtils.isEmpty(pluginInfo.getFilePath())) {
                ReactLogger.logInfo("js_center=="+pluginInfo.getFilePath());

                reactInstanceManagerBuilder.setJSBundleFile(pluginInfo.getFilePath());
                jsPath=pluginInfo.getFilePath();
            } else {
                reactInstanceManagerBuilder.setBundleAssetName("index.android.bundle");
            }

            if(pluginInfo==null){
                // The report needs a PluginInfo, so a missing plugin is reported as version -1.
                pluginInfo = new PluginInfo();
                pluginInfo.setPluginName("index_android_center");
                pluginInfo.setVersion(-1);
            }

            HotPatchLogger.reportEventWithRemark("component_jsbundle_load", "load", "path:"+jsPath, pluginInfo);


            return reactInstanceManagerBuilder.build();

        } catch (Throwable throwable) {
            // Any failure, including errors thrown by build, is printed and turns into a null
            // return that callers must handle.
            throwable.printStackTrace();
        }

        return null;

    }


    /**
     * Frees the manager and clears the field, so the next getInstance or preloadInstance call
     * builds a new one.
     */
    public static void destroyInstance(){
        if(instance !=null){
            instance.destroy();
            instance =null;
        }
    }


}
