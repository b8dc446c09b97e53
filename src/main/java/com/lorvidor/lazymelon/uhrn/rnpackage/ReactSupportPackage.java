package com.lorvidor.lazymelon.uhrn.rnpackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lorvidor.lazymelon.uhrn.module.UtilsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's utilities module (share, WeChat login, upload, video frame) for React Native pages.
 */
public class ReactSupportPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new UtilsModel(reactContext));
        return modules;
    }
}
