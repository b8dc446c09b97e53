// Stand-in for React Native (the served versions are too old; its JavaScript engine is native code
// that cannot run here): the view a JavaScript app renders into; with no JavaScript it stays empty.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
    }

    public void unmountReactApplication() {
    }
}
