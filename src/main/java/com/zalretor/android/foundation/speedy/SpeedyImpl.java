package com.zalretor.android.foundation.speedy;

import com.google.gson.Gson;
import com.zalretor.android.foundation.crypto.ApiCrypto;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.utils.FoundationConfig;

import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Converter;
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
            .addConverterFactory(new RealRspConverterFactory())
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

    /**
     * Answers typed RealRsp<T> (the Observable APIs) are read from the envelope the way Speedy's
     * asyncR reads them: data is the payload's JSON text (or its encrypted form), parsed to T.
     */
    static final class RealRspConverterFactory extends Converter.Factory {
        private final Gson gson = new Gson();

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (!(type instanceof ParameterizedType) || ((ParameterizedType) type).getRawType() != RealRsp.class) {
                return null;
            }
            final Type dataType = ((ParameterizedType) type).getActualTypeArguments()[0];
            return (Converter<ResponseBody, RealRsp<Object>>) body -> {
                String text = body.string();
                BaseRsp base = gson.fromJson(text, BaseRsp.class);
                String msg = base.msg;
                String code = base.code;
                String data = base.data;
                if (!FoundationConfig.getInstance().isParamsDecrypt() && data != null) {
                    try {
                        JSONObject json = new JSONObject(ApiCrypto.get().decrypt(data));
                        data = json.optString("data");
                        msg = json.optString("msg");
                        code = json.optString("code");
                    } catch (Exception e) {
                        throw new java.io.IOException(e);
                    }
                }
                // as asyncR does, an answer with another code than A0000 is the request's error
                if (code != null && !"A0000".equals(code)) {
                    CodeThrowable error = CodeThrowable.newInstance(code, msg);
                    error.data = text;
                    throw RealRspConverterFactory.<RuntimeException>raise(error);
                }
                Object value = dataType == String.class || data == null || data.isEmpty() ? data : gson.fromJson(data, dataType);
                return new RealRsp<>(msg, code, base.time, value);
            };
        }

        /** Throws a CodeThrowable (a checked Throwable) out of convert, which Retrofit hands to onError. */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> E raise(Throwable error) throws E {
            throw (E) error;
        }
    }
}
