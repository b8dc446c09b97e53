/*
 * Retrofit declaration of the login backend calls; every method except getWeChatToken posts a
 * form-encoded body whose single "data" field holds a JSON string built by the caller.
 * getWeChatToken instead uses an absolute URL, which Retrofit requests in place of the base URL,
 * takes its query parameters from the map and yields WEAuthData directly.
 */
package com.zalretor.login.api;

import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.lib.core.base.param.WEAuthData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface LoginApi {

    @FormUrlEncoded
    @POST("api/user/login_3rd/")
    Call<BaseRsp> loginThirdParty(@Field("data") String data);


    /**
     * 获取微信的授权token
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token?")
    Call<WEAuthData> getWeChatToken(@QueryMap Map<String,String> param);

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("api/user/get_captcha/")
    Call<BaseRsp> getCaptcha(@Field("data") String data);

    /**
     * 快捷登录接口
     */
    @FormUrlEncoded
    @POST("api/user/quick_login_v2/")
    Call<BaseRsp> quickLogin(@Field("data") String data);

    /**
     * 验证码登录
     */
    @FormUrlEncoded
    @POST("api/user/login_phone/")
    Call<BaseRsp> loginPhone(@Field("data") String data);

    /**
     * Receives the Gson form of ChangeSexReq, with sex, age_group and nick_name.
     */
    @FormUrlEncoded
    @POST("api/user_info/update_user_sex/")
    Call<BaseRsp> updateUserSex(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/user/validate_phone/")
    Call<BaseRsp> validatePhone(@Field("data") String data);
}
