package com.lorvidor.lazymelon.uhrn.rnpackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lorvidor.lazymelon.uhrn.module.ToastModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's toast module for React Native pages.
 */
public class ReactExtensionPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ToastModule(reactContext));
        return modules;
    }
}
