/*
 * Callbacks for a WeChat login: success, the raw response, failure with event type, code and enum,
 * and cancel.
 */
package com.zalretor.login.wechat;

import com.lorvidor.lazymelon.util.EMConstant;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface WXLoginCallback {
    void onLoginSuccess();
    void onWeChatResponse(BaseResp baseResp);

    void onLoginFailed(String logFailEventType,int errorCode, EMConstant.LoginFailEnum wechatToken);

    void onLoginCancel();
}
