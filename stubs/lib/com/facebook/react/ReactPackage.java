// Stand-in for React Native (the served versions are too old; its JavaScript engine is native code
// that cannot run here): a package of native modules, the type that
// ReactInstanceManagerBuilder.addPackage takes.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
