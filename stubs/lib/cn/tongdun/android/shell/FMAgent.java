// Stand-in for Tongdun's device-fingerprint SDK (cn.tongdun.android.shell, a vendor SDK no registry serves).
// It reports a normal device: the callback gets one blackbox, as the SDK gives after collecting.
package cn.tongdun.android.shell;

import android.content.Context;

import cn.tongdun.android.shell.inter.FMCallback;

public final class FMAgent {

    public static final String ENV_PRODUCTION = "product";

    private FMAgent() {
    }

    public static void initWithCallback(Context context, String env, FMCallback callback) {
        if (callback != null) {
            callback.onEvent("standin-" + context.getPackageName());
        }
    }
}
