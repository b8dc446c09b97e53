// Stand-in for React Native (the served versions are too old; its JavaScript engine is native code
// that cannot run here): a JavaScript callback handed to a module method.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
