// Stand-in for React Native (the served versions are too old; its JavaScript engine is native code
// that cannot run here): the host's back handling, used when JavaScript does not take the back
// press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
