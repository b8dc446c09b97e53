package com.zalretor.charge.network;

import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.charge.network.entity.CreateOrderResp;
import com.zalretor.charge.network.entity.PayResp;
import com.zalretor.charge.network.entity.ProductResp;
import com.zalretor.charge.network.entity.UserMoney;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Recharge: the products on sale, the order, its payment and the balance. Every call posts one
 * form field named data holding the request as JSON.
 */
public interface ChargeApi {

    @FormUrlEncoded
    @POST("api/live/money/products/")
    Observable<RealRsp<ProductResp>> fetchProducts(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/money/deposit/create/")
    Observable<RealRsp<CreateOrderResp>> createDepositOrder(@Field("data") String data);

    /** WeChat pay. */
    @FormUrlEncoded
    @POST("api/live/money/pay/")
    Observable<RealRsp<PayResp>> requestPay(@Field("data") String data);

    /** Alipay. */
    @FormUrlEncoded
    @POST("api/live/money/pay_v2/")
    Observable<RealRsp<PayResp>> requestPayV2(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/money/deposit/confirm/")
    Call<BaseRsp> confirmDeposit(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/live/money/balance/")
    Observable<RealRsp<UserMoney>> fetchUserMoney(@Field("data") String data);
}
