package com.zalretor.android.lib.core.base.param;

/**
 * What WeChat's OAuth answers: the access token and the user's openid.
 */
public class WEAuthData {
    public String access_token;
    public String openid;
}
