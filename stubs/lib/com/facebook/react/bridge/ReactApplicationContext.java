// Stand-in for React Native (the served versions are too old; its JavaScript engine is native code
// that cannot run here): the context of one instance: the application, the activity in front, and
// the instance's native modules (so that a module can be reached as a page would reach it).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private Activity currentActivity;

    public ReactApplicationContext(Context context) {
        super(context);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addNativeModules(List<NativeModule> modules) {
        nativeModules.addAll(modules);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : nativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }
}
