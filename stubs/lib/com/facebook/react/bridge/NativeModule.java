// Stand-in for React Native (the served versions are too old; its JavaScript engine is native code
// that cannot run here): a native module, known to JavaScript by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
