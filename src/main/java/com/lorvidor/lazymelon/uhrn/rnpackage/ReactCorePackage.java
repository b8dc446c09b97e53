package com.lorvidor.lazymelon.uhrn.rnpackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lorvidor.lazymelon.uhrn.module.PageModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's page navigation module for React Native pages.
 */
public class ReactCorePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new PageModule(reactContext));
        return modules;
    }
}
