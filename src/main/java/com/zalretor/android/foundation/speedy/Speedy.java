/*
 * Networking hub built around Retrofit. A single instance holds separate SpeedyImpl wrappers for
 * normal, observable, lite, token, log and image-loading traffic. Each wrapper is created by its
 * active* method from a SpeedyConfig whose timeouts are overwritten according to the current
 * network type. Services come from those wrappers through the append* methods, which depend on the
 * matching active* call having run. fetch and asyncR enqueue a request, check the envelope,
 * decrypt and parse it on an eight-thread pool, then post the outcome through a main-looper
 * Handler so RspCall callbacks run on the main thread.
 */
package com.zalretor.android.foundation.speedy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zalretor.android.foundation.GeneralisedAB;
import com.zalretor.android.foundation.crypto.ApiCrypto;
import com.zalretor.android.foundation.network.NetInfo;
import com.zalretor.android.foundation.network.NetworkManager;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.lib.utils.FoundationConfig;
import com.zalretor.android.logging.Singleton2;

import org.json.JSONObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <pre>
 * 网络请求基础框架中间层，提供了默认的请求入口，和用于框架集成自定义请求的入口。
 * </pre>
 */
public final class Speedy {
    /**
     * Written from pool threads when a decrypted reply carries a 10-digit time and read by
     * getTickTime from any thread, hence volatile; -1 means no server time has been seen yet.
     */
    public static volatile long serverTime = -1;
    public static volatile long localTime = -1;

    private static Singleton2<Speedy> singleton = new Singleton2<Speedy>() {
        @Override
        protected Speedy create() {
            return new Speedy();
        }
    };

    /**
     * Invoked after a "U0005" reply has been reported; while it is null, that reply only produces
     * the error callback.
     */
    public static LogoutInterface mLogoutInterface;

    private static final int MSG_OK = 0;
    private static final int MSG_ERROR = 1;
    /**
     * Bound to the main looper, so onReturn and onError reach RspCall on the main thread whichever
     * pool thread posted them. message.what picks the callback and message.obj is the Holder.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Holder holder = (Holder) message.obj;
            // A Holder without a callback is logged and consumed instead of being dereferenced on
            // the main thread.
            if (holder.rspCall == null) {
                Log.e("Speedy", "handleMessage rspCall is NULL!");
                return true;
            }
            switch (message.what) {
                case MSG_OK:
                    holder.rspCall.onReturn(holder.mRealRsp);
                    break;

                case MSG_ERROR:
                    holder.rspCall.onError(holder.t);
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    /**
     * 共享线程池
     */
    static final Executor EXECUTOR = Executors.newFixedThreadPool(8);

    /**
     * When true, each accepted server time is also logged at error level.
     */
    public static boolean openLog = false;

    /**
     * 默认请求OkHttpClient
     */
    private final OkHttpClient apiClient = new OkHttpClient.Builder().build();
    /**
     * Separate client for token traffic, with a pool of one idle connection kept alive for one
     * minute. apiClient above is shared by the normal, observable, lite and log wrappers.
     */
    private final OkHttpClient tokenClient = new OkHttpClient.Builder()
        .connectionPool(new ConnectionPool(1, 1l, TimeUnit.MINUTES)).build();

    /**
     * retrofit 对象
     */
    private SpeedyImpl apiImpl;
    /**
     * Each wrapper stays null until its active* method runs, and the append* method or client
     * getter that reads it needs that call first.
     */
    private SpeedyImpl observalImpl;
    private SpeedyImpl liteObservalImpl;
    private SpeedyImpl tokenImpl;
    private SpeedyImpl logImpl;
    private SpeedyImpl glideImpl;

    private Speedy() {
        // private
    }

    public static Speedy get() {
        return singleton.get();
    }

    /**
     * Returns the first value on Wi-Fi or 4G and the second for any other reported network. For
     * example, getNetworkTimeout(5, 10) gives 5 on Wi-Fi and 10 on 3G.
     */
    public static int getNetworkTimeout(int wifiTimeout, int normalTimeout) {
        NetInfo netInfo = NetworkManager.get().fetchNetworkInfo();
        if (netInfo.isWifi() || netInfo.is4G()) {
            return wifiTimeout;
        } else {
            return normalTimeout;
        }
    }

    /**
     * Keeps the application context from the first activation only, so no shorter-lived context
     * such as an Activity is retained. Every other active* method follows the same pattern.
     */
    public void activeApi(@NonNull Context context, @NonNull SpeedyConfig config) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        initApi(config);
    }

    public void activeObservalApi(@NonNull Context context, @NonNull SpeedyConfig config) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        initObservalApi(config);
    }

    public void activeLiteObservalApi(@NonNull Context context, @NonNull SpeedyConfig config) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        initLiteObservalApi(config);
    }

    public void activeTokenObservalApi(@NonNull Context context, @NonNull SpeedyConfig config) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        initTokenObservalApi(config);
    }

    public void activeLog(@NonNull Context context, @NonNull SpeedyConfig config) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        initLog(config);
    }
    public void activeGlide(@NonNull Context context,@NonNull SpeedyConfig config) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        initGlide(config);
    }


    /**
     * Overwrites all three timeouts on the caller's config before the wrapper is built, so values
     * set there beforehand are lost. With (10, 10) the result is 10 on every network.
     */
    private void initApi(@NonNull SpeedyConfig config) {

        // 设置超时时间
        int timeout = getNetworkTimeout(10, 10);
        config.connectTimeout = timeout;
        config.readTimeout = timeout;
        config.writeTimeout = timeout;

        apiImpl = new SpeedyImpl(config, apiClient);
    }

    private void initObservalApi(@NonNull SpeedyConfig config) {
        // 设置超时时间
        int timeout = getNetworkTimeout(10, 10);
        config.connectTimeout = timeout;
        config.readTimeout = timeout;
        config.writeTimeout = timeout;
        observalImpl = new SpeedyImpl(config, apiClient);
    }

    /**
     * The only variant whose timeout depends on the network: 5 on Wi-Fi or 4G and 10 otherwise,
     * read once at activation rather than per request.
     */
    private void initLiteObservalApi(@NonNull SpeedyConfig config) {
        // 设置超时时间
        int timeout = getNetworkTimeout(5, 10);
        config.connectTimeout = timeout;
        config.readTimeout = timeout;
        config.writeTimeout = timeout;
        liteObservalImpl = new SpeedyImpl(config, apiClient);
    }

    /**
     * The only wrapper built on tokenClient instead of apiClient.
     */
    private void initTokenObservalApi(@NonNull SpeedyConfig config) {
        // 设置超时时间
        int timeout = getNetworkTimeout(10, 10);
        config.connectTimeout = timeout;
        config.readTimeout = timeout;
        config.writeTimeout = timeout;
        tokenImpl = new SpeedyImpl(config, tokenClient);
    }
    private void initLog(@NonNull SpeedyConfig config){
        int timeout = getNetworkTimeout(10, 10);
        config.connectTimeout = timeout;
        config.readTimeout = timeout;
        config.writeTimeout = timeout;
        logImpl=new SpeedyImpl(config,apiClient);
    }

    private void initGlide(@NonNull SpeedyConfig config){
        int timeout = getNetworkTimeout(10, 10);
        config.connectTimeout = timeout;
        config.readTimeout = timeout;
        config.writeTimeout = timeout;
        // Built without passing apiClient or tokenClient, so the client that getGlideOkHttpClient
        // returns comes from SpeedyImpl itself.
        glideImpl=new SpeedyImpl(config);
    }

    /**
     * 用于其他框架集成业务接口
     */
    public <T> T appendLog(Class<T> service) {
        // Requires activeLog to have run; each call asks Retrofit for a fresh service proxy of the
        // given interface.
        return logImpl.getRetrofit().create(service);
    }

    /**
     * Same pattern for the remaining wrappers: the interface's calls go through apiImpl's
     * Retrofit, so activeApi must come first.
     */
    public <T> T appendNormalApi(Class<T> service) {
        return apiImpl.getRetrofit().create(service);
    }

    public <T> T appendObservalApi(Class<T> service) {
        return observalImpl.getRetrofit().create(service);
    }

    public <T> T appendLiteObservalApi(Class<T> service) {
        return liteObservalImpl.getRetrofit().create(service);
    }

    public <T> T appendTokenObservalApi(Class<T> service) {
        return tokenImpl.getRetrofit().create(service);
    }

    private Context context;

    /**
     * Message.obtain reuses pooled messages. The Holder carries the callback and the throwable
     * with the response slot left null, and MSG_ERROR routes it to onError on the main thread.
     */
    final <T> void onError(RspCall<RealRsp<T>> rspCall, Throwable t) {
        Message message = Message.obtain();
        message.obj = new Holder(rspCall, t, null);
        message.what = MSG_ERROR;
        mHandler.sendMessage(message);
    }

    /**
     * Mirror of onError using MSG_OK; rsp is handed to RspCall.onReturn as is.
     */
    final <T> void onReturn(RspCall<RealRsp<T>> rspCall, RealRsp rsp) {
        Message message = Message.obtain();
        message.obj = new Holder(rspCall, null, rsp);
        message.what = MSG_OK;
        mHandler.sendMessage(message);

    }

    /**
     * Stricter variant of fetch with three differences. Any non-null envelope code other than
     * "A0000" is reported before the data is read. The inner code is checked again through
     * isResponseRight. The RealRsp carries the reply's time field rather than the local clock.
     */
    public <T> void asyncR(Call<BaseRsp> reqCall, final RspCall<RealRsp<T>> rspCall) {
        reqCall.enqueue(new Callback<BaseRsp>() {
            // Belongs to this Callback object, which the retry reuses, so a request is resent at
            // most once after a token error.
            private boolean tokenRetried;

            @Override
            public void onResponse(Call<BaseRsp> call, Response<BaseRsp> response) {
                // Body checks, decryption and parsing run on EXECUTOR rather than on the thread
                // that delivered the response. Each path ends by posting through onError or
                // onReturn.
                EXECUTOR.execute(() -> {
                    if (response.isSuccessful()) {
                        BaseRsp baseResponse = response.body();
                        try {
                            if (baseResponse == null) {
                                CodeThrowable ct = CodeThrowable.newInstance(SpeedyErrorCode
                                    .ERROR_NO_RESPONSE, "request failed,no response");
                                onError(rspCall, ct);
                                return;
                            }

                            String code = baseResponse.code;
                            String data;
                            String msg;
                            long time;
                            if ((null != code) && (("T0001".equals(code)))) {
                                TicketManager.get().clearToken();
                                CodeThrowable ct = CodeThrowable.newInstance(code, "request " +
                                                                           "failed,token error");
                                onError(rspCall, ct);
                                // After the error is posted, a copy of the request is sent once
                                // with this same callback. rspCall can therefore receive further
                                // onError or onReturn calls from the retry.
                                if (!tokenRetried) {
                                    tokenRetried = true;
                                    reqCall.clone().enqueue(this);
                                }
                                return;
                            }
                            if ((null != code) && ("U0005".equals(code))) {
                                CodeThrowable ct = CodeThrowable.newInstance(code,
                                    "need relogin!");
                                onError(rspCall, ct);

                                if (mLogoutInterface != null) {
                                    mLogoutInterface.logout();
                                }
                                return;
                            }

                            // Runs after the "T0001" and "U0005" checks so those codes keep their
                            // own handling. A null code skips this check and falls through to the
                            // data check. "P0001" additionally logs the request URL.
                            if ((null != code) && (!"A0000".equals(code))) {
                                if (code.equals("P0001")) {
                                    Log.e("red_wolf", reqCall.request().url().toString());
                                }
                                CodeThrowable ct = CodeThrowable.newInstance(code, baseResponse
                                    .msg);
                                onError(rspCall, ct);
                                return;
                            }

                            // Null or empty data counts as an error even when the envelope code
                            // was "A0000".
                            if (TextUtils.isEmpty(baseResponse.data)) {
                                // 如果要求data 不能为null，就在这儿处理掉
                                CodeThrowable ct = CodeThrowable.newInstance(SpeedyErrorCode
                                    .ERROR_RESPONSE_EMPTY, "request failed,response empty ");
                                onError(rspCall, ct);
                                return;
                            }

                            // isParamsDecrypt 为真时直接使用返回数据，否则先解密data
                            if (FoundationConfig.getInstance().isParamsDecrypt()) {
                                data = baseResponse.data;
                                msg = baseResponse.msg;
                                code = baseResponse.code;
                                // Checks the envelope code again. With this flag set, the code is
                                // already "A0000" or null at this point, and a null code fails
                                // isResponseRight.
                                if (!isResponseRight(code, msg)) {
                                    return;
                                }
                                time = baseResponse.time;
                            } else {
                                // The decrypted text is itself JSON holding data, msg, code,
                                // generalised_ab and time. A decrypt or JSON failure lands in the
                                // catch as ERROR_APP_INTERNAL.
                                String result = ApiCrypto.get().decrypt(baseResponse.data);
                                JSONObject jsonObject = new JSONObject(result);
                                // optString returns an empty string for a missing key, so a
                                // payload without code fails isResponseRight with an empty code.
                                data = jsonObject.optString("data");
                                msg = jsonObject.optString("msg");
                                code = jsonObject.optString("code");
                                GeneralisedAB.get().setGeneralisedAB(jsonObject.optString
                                    ("generalised_ab"));
                                if (!isResponseRight(code, msg)) {
                                    return;
                                }
                                time = jsonObject.optLong("time");
                                // Accepts only positive 10-digit values, i.e. seconds: 1000000000
                                // passes, while a 13-digit millisecond value or the 0 from a
                                // missing key leaves the stored times alone. localTime is captured
                                // in the same step, so getTickTime can add the local seconds
                                // elapsed since then.
                                if ((time > 0) && ((time + "").length() == 10)) {
                                    localTime = System.currentTimeMillis() / 1000;
                                    serverTime = time;
                                    if (openLog) {
                                        Log.e("jdoe", "server time = " + time);
                                    }
                                }
                            }

                            // A String target receives data exactly as received, without JSON
                            // parsing. Any other type goes through Gson, and a mismatch throws
                            // into the catch as ERROR_APP_INTERNAL.
                            if (rspCall.getDataType() == String.class) {
                                RealRsp<T> realResponse = new RealRsp(msg, code, time, data);
                                onReturn(rspCall, realResponse);
                            } else {
                                Gson gson = new Gson();
                                RealRsp<T> realResponse = new RealRsp(msg, code, time, gson
                                    .fromJson(data, rspCall.getDataType()));
                                onReturn(rspCall, realResponse);
                            }
                        } catch (Exception e) {
                            CodeThrowable ct = CodeThrowable.newInstance(SpeedyErrorCode
                                .ERROR_APP_INTERNAL, "request failed,app internal error " + e
                                .getMessage());
                            onError(rspCall, ct);
                        }
                    } else {
                        // Non-2xx replies report the HTTP status as the code string, for example
                        // "404", next to the four-digit SpeedyErrorCode values.
                        CodeThrowable ct = CodeThrowable.newInstance("" + response.code(), "request "
                                                                                       + "failed,http " + "error");
                        onError(rspCall, ct);
                    }

                });

            }

            // Posts the error itself when code is not "A0000", so callers only need to return on
            // false; a null code also counts as failure.
            boolean isResponseRight(String code, String msg) {
                if ("A0000".equals(code)) {
                    return true;
                } else {
                    CodeThrowable ct = CodeThrowable.newInstance(code, msg);
                    ct.code = code;
                    onError(rspCall, ct);
                    return false;
                }
            }

            // Transport failures such as timeouts never reach the executor; the error goes from
            // the calling thread straight to the main-thread Handler.
            @Override
            public void onFailure(Call<BaseRsp> call, Throwable t) {
                CodeThrowable ct = CodeThrowable.newInstance(SpeedyErrorCode.ERROR_CONNECTION,
                    "request failed," + "network error " + t.getMessage());
                onError(rspCall, ct);
            }
        });
    }


    /**
     * 异步请求模板，处理了加密解密，规定服务端返回json约定
     * <p>
     * {
     * "data": "加密串",
     * "code": "A0000",
     * "msg": "成功"
     * }
     * 且data为加密串，里面包CODE,MSG和加密串，在此进行解密，一般失败为网络错误等
     *
     * @param reqCall  网络请求端请求
     * @param rspCall callback
     * @param <T> 泛型
     */
    public <T> void fetch(Call<BaseRsp> reqCall, final RspCall<RealRsp<T>> rspCall) {

        /**
         * 这里最终onReturn函数会回调到主线程
         */
        reqCall.enqueue(new Callback<BaseRsp>() {
            // Per-callback flag. Because the retry enqueues this same Callback on a clone, a fetch
            // call gets at most one resend after "T0001", and rspCall sees the token error plus
            // the retry's outcome.
            private boolean tokenRetried;

            @Override
            public void onResponse(Call<BaseRsp> call, Response<BaseRsp> response) {

                /**
                 * 返回结果在EXECUTOR中处理，再通过主线程Handler回调
                 */
                EXECUTOR.execute(() -> {
                    // HTTP 请求成功
                    if (response.isSuccessful()) {
                        BaseRsp baseResponse = response.body();
                        try {
                            if (baseResponse == null) {
                                // 统一处理空
                                CodeThrowable ct = CodeThrowable.newInstance(SpeedyErrorCode
                                        .ERROR_NO_RESPONSE,
                                    "request failed,no response");
                                onError(rspCall, ct);
                                return;
                            }

                            // 特殊CODE处理，如跳转登陆、token失败重试

                            String code = baseResponse.code;

                            if ((null != code) && (("T0001".equals(code)))) {
                                // token失败：清除本地token，回调错误，并重新发送请求
                                TicketManager.get().clearToken();
                                CodeThrowable ct = CodeThrowable.newInstance(code, "request " +
                                                                           "failed,token error");
                                onError(rspCall, ct);

                                if (!tokenRetried) {
                                    tokenRetried = true;
                                    reqCall.clone().enqueue(this);
                                }
                                return;
                            }
                            if ((null != code) && ("U0005".equals(code))) {
                                /**
                                 * 需要重新登陆，外部决定如何去做
                                 */
                                CodeThrowable ct = CodeThrowable.newInstance(code,
                                    "need relogin!");
                                onError(rspCall, ct);

                                if (mLogoutInterface != null) {
                                    mLogoutInterface.logout();
                                }
                                return;
                            }

                            /**
                             * 返回数据为空
                             */
                            if (TextUtils.isEmpty(baseResponse.data)) {
                                // 如果要求data 不能为null，就在这儿处理掉
                                CodeThrowable ct = CodeThrowable.newInstance(SpeedyErrorCode
                                        .ERROR_RESPONSE_EMPTY,
                                    "request failed,response empty ");
                                onError(rspCall, ct);
                                return;
                            }

                            // Unlike asyncR, no code besides "T0001" and "U0005" is rejected
                            // before this point. A non-success code that comes with data still
                            // reaches parsing and is passed to the callback inside RealRsp.
                            String msg;
                            String data;
                            long time;
                            // isParamsDecrypt 为真时直接使用返回数据，否则先解密data
                            if (FoundationConfig.getInstance().isParamsDecrypt()) {
                                // In this branch the envelope's msg and code are used as is, and
                                // server time is not updated.
                                data = baseResponse.data;
                                msg = baseResponse.msg;
                                code = baseResponse.code;
                            } else {
                                String result = ApiCrypto.get().decrypt(baseResponse.data);
                                JSONObject jsonObject = new JSONObject(result);
                                data = jsonObject.optString("data");
                                msg = jsonObject.optString("msg");
                                code = jsonObject.optString("code");
                                GeneralisedAB.get().setGeneralisedAB(jsonObject.optString
                                    ("generalised_ab"));
                                // A missing time defaults to 0 and is ignored; the same 10-digit
                                // seconds rule as in asyncR decides whether serverTime and
                                // localTime are refreshed.
                                time = jsonObject.optLong("time", 0);
                                if ((time > 0) && ((time + "").length() == 10)) {
                                    localTime = System.currentTimeMillis() / 1000;
                                    serverTime = time;
                                    if (openLog) {
                                        Log.e("jdoe", "server time = " + time);
                                    }
                                }
                            }

                            /**
                             * if obj is String just response a string
                             * if fetch target is String
                             */
                            {
                                RealRsp<T> realResponse;
                                // RealRsp gets System.currentTimeMillis(), the local clock in
                                // milliseconds, where asyncR passes the reply's time field.
                                if (rspCall.getDataType() == String.class) {
                                    realResponse = new RealRsp(msg, code, System.currentTimeMillis
                                        (), data);
                                    onReturn(rspCall, realResponse);
                                    return;
                                } else {
                                    Gson gson = new Gson();
                                    realResponse = new RealRsp(msg, code, System.currentTimeMillis
                                        (), gson.fromJson(data, rspCall.getDataType()));
                                    onReturn(rspCall, realResponse);
                                }
                            }
                        } catch (Exception e) {
                            //可能因为JSON解析异常
                            CodeThrowable ct = CodeThrowable.newInstance(SpeedyErrorCode
                                .ERROR_APP_INTERNAL,
                                "request failed,app internal error " + e.getMessage());
                            onError(rspCall, ct);
                        }
                    } else {
                        // As in asyncR, the HTTP status becomes the error code.
                        onError(rspCall, CodeThrowable.newInstance("" + response.code(), "request "
                                                                                     + "failed," + "http error"));
                    }
                });

            }

            @Override
            public void onFailure(Call<BaseRsp> call, Throwable t) {
                // 网络故障之类的
                CodeThrowable ct = CodeThrowable.newInstance(SpeedyErrorCode.ERROR_CONNECTION,
                    "request failed," + "network error " + t
                        .getMessage());
                onError(rspCall, ct);
            }
        });
    }

    /**
     * Requires activeApi to have run, just as getGlideOkHttpClient requires activeGlide.
     */
    public OkHttpClient getNormalOkHttpClient() {
        return apiImpl.getClient();
    }

    public OkHttpClient getGlideOkHttpClient(){
       return glideImpl.getClient();
    }

    /**
     * Estimates current server time in seconds as serverTime plus the local seconds elapsed since
     * it was recorded. For example, serverTime 1000, localTime 900 and a local now of 950 give
     * 1050. Before any server time has been seen, it returns local seconds.
     */
    public static int getTickTime() {
        int tickTime = (int) ((serverTime <= 0) ? System.currentTimeMillis() / 1000 : (serverTime + System.currentTimeMillis() / 1000 -
                localTime));
        return tickTime;
    }

    public static void setLogout(LogoutInterface logoutInterface) {
        mLogoutInterface = logoutInterface;
    }

    /**
     * Implemented by the app to react to a "U0005" reply and registered through setLogout.
     */
    public interface LogoutInterface {
        void logout();
    }

    /**
     * Speedy内置常用的Error错误码定义
     */
    public interface SpeedyErrorCode {

        /**
         * These client-side codes travel in the same CodeThrowable code field as server codes and
         * HTTP statuses.
         */
        String ERROR_CONNECTION = "2000";
        String ERROR_NO_RESPONSE = "1002";
        String ERROR_RESPONSE_EMPTY = "1003";
        String ERROR_APP_INTERNAL = "3000";
    }

    /**
     * Message payload that carries a callback together with either a throwable or a response, with
     * the other slot null.
     */
    private static class Holder<T> {
        public Throwable t;

        public RealRsp mRealRsp;

        public RspCall<RealRsp<T>> rspCall;

        protected Holder(RspCall<RealRsp<T>> rspCall, Throwable t, RealRsp rsp) {
            this.rspCall = rspCall;
            this.t = t;
            this.mRealRsp = rsp;
        }
    }


}
