package com.zalretor.android.foundation.speedy;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One configured API: an OkHttp client with the config's timeouts and interceptors (sharing the
 * given client's pool and dispatcher) and the Retrofit built on it.
 */
final class SpeedyImpl {
    private final OkHttpClient client;
    private final Retrofit retrofit;

    SpeedyImpl(SpeedyConfig config) {
        this(config, new OkHttpClient());
    }

    SpeedyImpl(SpeedyConfig config, OkHttpClient shared) {
        OkHttpClient.Builder builder = shared.newBuilder()
            .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
            .readTimeout(config.readTimeout, TimeUnit.SECONDS)
            .writeTimeout(config.writeTimeout, TimeUnit.SECONDS);
        if (config.interceptors != null) {
            for (Interceptor interceptor : config.interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        client = builder.build();
        retrofit = new Retrofit.Builder()
            .baseUrl(config.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();
    }

    OkHttpClient getClient() {
        return client;
    }

    Retrofit getRetrofit() {
        return retrofit;
    }
}
