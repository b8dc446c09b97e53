/*
 * Receives network-change messages from NetworkUtil on a main-looper handler, pauses or resumes
 * the host's playback, and shows a traffic toast on non-Wi-Fi networks. The "allow_4g_download"
 * preference acts as a shown-once flag for that toast and is cleared by message 1. lastNetState
 * starts at 3, so the first message 1 or 2 after registration ends with playback paused.
 * Registration happens in the constructor and ends only through unregisterNetReceiver.
 */
package com.lorvidor.lazymelon.ui.feed.wrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvidor.lazymelon.ui.feed.LifecycleHelper;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.NetworkUtil;

/** Handles network change messages for the feed and shows the non-Wi-Fi traffic tip. */
public class NetTipController {
    private final String dialogTag = "video_row_item_net_dialog_tag";
    private Context context;
    private NetTipHost host;
    private SharedPreferences prefs;
    private int lastNetState = 3;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive while the feed isn't in the foreground are dropped without
            // updating lastNetState.
            if (!LifecycleHelper.isFeedForeground(context)) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // Clearing the flag lets the toast show again on the next message 2. Playback
                    // resumes and then pauses at once if the previous state was 3, so after state
                    // 3 the net result is paused.
                    saveAllow4g(false);
                    resumeHost();
                    if (lastNetState == 3){
                        pauseHost();
                    }
                    lastNetState = 1;
                    break;
                case 2:
                    //非Wi-Fi网络
                    if (!isAllowed4G()) {

                        saveAllow4g(true);
                        Toaster.show(context, "当前为非Wi-Fi环境，请注意流量消耗");
                    } else {
                        resumeHost();
                    }
                    if (lastNetState == 3){
                        pauseHost();
                    }
                    lastNetState = 2;
                    break;
                case 3:
                    lastNetState = 3;
                    break;
            }
        }
    };

    public NetTipController(NetTipHost host) {
        this.host = host;
        this.context = host.getHostActivity();
        NetworkUtil.getInstance().registerHandler(handler);
        // prefs is assigned only for a BaseActivity host, and both isAllowed4G and saveAllow4g
        // read it.
        if (context instanceof BaseActivity) {
            prefs = ((BaseActivity) context).getSharedPreferences();
        }
    }

    private boolean isAllowed4G() {
        return prefs.getBoolean("allow_4g_download", false);
    }

    private void pauseHost() {
        host.pausePlayback();
    }

    private void resumeHost() {
        host.resumePlayback();
    }

    public void showNon4gTip() {
        if (isAllowed4G()) {
            return;
        }
        saveAllow4g(true);
        Toaster.show(context, "当前为非Wi-Fi环境，请注意流量消耗");
    }

    private void saveAllow4g(boolean allow) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("allow_4g_download", allow);
        // commit writes synchronously, so the flag is stored before the toast or the host
        // callbacks run.
        editor.commit();
    }

    public void unregisterNetReceiver() {
        NetworkUtil audioNetUtil = NetworkUtil.getInstance();
        // The handler stays registered with NetworkUtil until this call.
        if (handler != null && audioNetUtil != null) {
            audioNetUtil.unregisterHandler(handler);
        }
    }
}
