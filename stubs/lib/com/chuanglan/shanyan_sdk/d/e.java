// Stand-in for the Chuanglan Shanyan one-click login SDK (not served here), under the obfuscated
// name the app uses: the listener given the sign-in result (code, token JSON).
package com.chuanglan.shanyan_sdk.d;

public interface e {
    void a(int code, String result);
}
