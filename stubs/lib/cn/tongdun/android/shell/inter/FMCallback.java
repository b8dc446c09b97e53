// Stand-in for Tongdun's device-fingerprint SDK: the callback that receives the blackbox.
package cn.tongdun.android.shell.inter;

public interface FMCallback {
    void onEvent(String blackbox);
}
