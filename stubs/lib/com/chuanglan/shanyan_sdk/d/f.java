// Stand-in for the Chuanglan Shanyan one-click login SDK (not served here), under the obfuscated
// name the app uses: the listener told whether the sign-in page opened (code, result).
package com.chuanglan.shanyan_sdk.d;

public interface f {
    void a(int code, String result);
}
