// Stand-in for React Native (the served versions are too old; its JavaScript engine is native code
// that cannot run here): an instance's host lifecycle state.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE, BEFORE_RESUME, RESUMED
}
