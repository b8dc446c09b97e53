// Stand-in for react-native-svg's SvgPackage (an npm React Native module, no Maven artifact): its
// views and modules serve the JavaScript engine, which is not here, so it adds no native module.
package com.horcrux.svg;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class SvgPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
