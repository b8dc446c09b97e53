// Stand-in for the Tencent QQ Connect SDK's IUiListener (QQ SDK, not served here).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
