/*
 * Declares the login HTTP endpoints for Retrofit. Each call POSTs form fields to a path relative
 * to the base URL and returns an RxJava Observable of the BaseRsp wrapper. The login calls yield a
 * UidInfo, whose uid is then sent to the two detail calls.
 */
package com.zalretor.android.jarvis.login.domain.usecase;

import com.zalretor.android.jarvis.api.BaseRsp;
import com.zalretor.android.jarvis.base.Record;
import com.zalretor.android.jarvis.login.domain.model.GameUserInfo;
import com.zalretor.android.jarvis.login.domain.model.UidInfo;
import com.zalretor.android.jarvis.login.domain.model.UserInfo;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApi {
    /**
     * Returns the untyped BaseRsp, so callers only get its code and message, with no record.
     */
    @FormUrlEncoded
    @POST("verify/captcha/send/")
    Observable<BaseRsp> fetchCaptcha(@Field("phone") String phone);

    /**
     * Sends the phone number together with the captcha it received, and returns the logged-in uid.
     */
    @FormUrlEncoded
    @POST("account/auth/login_phone/")
    Observable<BaseRsp<Record<UidInfo>>> loginByPhone(@Field("phone") String phone,
                                                      @Field("captcha") String captcha);

    /**
     * Exchanges the authorization code from WeChat for the account's uid.
     */
    @FormUrlEncoded
    @POST("account/open/weixin/login/")
    Observable<BaseRsp<Record<UidInfo>>> wxLogin(@Field("code") String code);

    /**
     * Given a uid from a login call, fetches the game profile.
     */
    @FormUrlEncoded
    @POST("dragon/user/detail/")
    Observable<BaseRsp<Record<GameUserInfo>>> fetchGameUserInfo(@Field("uid") long uid);

    @FormUrlEncoded
    @POST("account/profile/detail/")
    Observable<BaseRsp<Record<UserInfo>>> fetchUserInfo(@Field("uid") long uid);
}
