/*
 * Assembles analytics log records and posts them to the log server, writing failed posts into a
 * local log store. Events arrive through logEvent, log or onEvent, which all call postEventAsync.
 * That method moves onto a single-threaded executor, where buildLogBody merges device, app,
 * session, identity and A/B fields with the event body and sendAndCache posts the result. Every
 * post goes through createLogRequest, which adds a seconds timestamp and a checksum from
 * buildSignature. uploadPending re-posts a stored LogEntry and records its outcome in LogManager.
 */
package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.UserSettingActivity;
import com.lorvidor.lazymelon.commonlib.AesCipher;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.SettingStore;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.EventListener;
import com.lorvidor.lazymelon.param.AppData;
import com.lorvidor.lazymelon.param.DeviceData;
import com.lorvidor.lazymelon.param.LogRsp;
import com.lorvidor.lazymelon.pip.api.LogApi;
import com.lorvidor.lazymelon.util.database.log.LogEntry;
import com.lorvidor.lazymelon.util.database.log.LogManager;
import com.zalretor.android.b703.modules.ModuleManager;
import com.zalretor.android.foundation.GeneralisedAB;
import com.zalretor.android.foundation.speedy.Speedy;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: the fields below are set up once in the private constructor and shared by every
 * caller.
 */
public class EventLogger implements EventListener {
    /**
     * Device and app data are loaded lazily on the first buildLogBody call and reused for every
     * later record.
     */
    private DeviceData deviceData = null;
    private AppData appData = null;
    private Context context;
    /**
     * One worker thread, so records are built and their posts started in the order postEventAsync
     * submitted them.
     */
    private ExecutorService logExecutor;
    private LogApi speedyLogClient;
    LogManager logStore;
    /**
     * Read once at construction; when the log test setting equals 1, every outgoing request body
     * is also printed with Log.e.
     */
    boolean qaMode;

    private static EventLogger instance;

    private EventLogger() {
        context = MainApplication.getInstance();
        speedyLogClient = Speedy.get().appendLog(LogApi.class);
        logStore = LogManager.getInstance();
        logExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "uh_log_" + r.hashCode());
            }
        });
        qaMode = SettingStore.getLogTest(MainApplication.getInstance()) == 1;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * loggers.
     */
    public static EventLogger getInstance() {
        if (instance == null) {
            synchronized (EventLogger.class) {
                if (instance == null) {
                    instance = new EventLogger();
                }
            }
        }
        return instance;
    }

    /**
     * Returns one flat JSON object: device data fields, then app data fields, then time, token,
     * ids, user and A/B fields, with the event body attached as JSON or as encoded hex. A
     * JSONException stops filling and returns whatever was gathered so far.
     */
    public JSONObject buildLogBody(String event, JSONObject body) {
        if (deviceData == null) {
            deviceData = DeviceData.getInstance(context);
        }
        if (appData == null) {
            appData = AppData.getInstance(context);
        }

        // An empty event name is not rejected here; only a stack trace is printed.
        if (TextUtils.isEmpty(event)) {
            Thread.dumpStack();
        }

        JSONObject contentJson = null;
        String deviceJson;
        String appJson;
        String udid;
        String udid_16;

        try {
            Gson gson = new Gson();

            // If device data cannot be turned into JSON, the record starts empty instead of
            // failing.
            try {
                deviceJson = gson.toJson(deviceData);
                contentJson = new JSONObject(deviceJson);
            } catch (Exception e) {
                contentJson = new JSONObject();
                e.printStackTrace();
            }

            appJson = gson.toJson(appData);

            JSONObject appObj = new JSONObject(appJson);
            Iterator<String> iterator = appObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // App data keys are copied after device keys, so a key present in both ends up
                // with the app data value.
                contentJson.put(key, appObj.get(key));
            }

            int currentTickTime = Speedy.getTickTime();
            // The same tick time is the key xorEncode uses for the body below, so the two values
            // always match within a record.
            contentJson.put("time", currentTickTime);

            if (MainApplication.getInstance().tokenReady) {
                String token = SessionManager.getInstance().getToken();
                contentJson.put("token", token);
                String eventId = buildEventId(token);
                contentJson.put("event_id", eventId);
                appData.setSessionId(token);
            } else {
                // Without a ready token there is no token field, and the event id hashes the
                // current time alone.
                contentJson.put("event_id", buildEventId(""));
            }

            udid = MainApplication.getInstance().getUdid2();
            contentJson.put("udid", udid);

            // Stays "cantfetch" only if the lookup throws; a null result becomes the text "null"
            // through the concatenation with "".
            String androidId = "cantfetch";
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String lastModified = MainApplication.getInstance().getApkModifiedTime();
                contentJson.put("isTag", lastModified);
                String loginModel = MainApplication.getInstance().getPhoneLoginMode();
                contentJson.put("", loginModel);

                // A udid shorter than 16 characters makes substring throw; the catch below then
                // skips the rest of this block, and the record is still sent.
                udid_16 = TextUtils.isEmpty(udid) ? "" : udid.substring(0, 16);
                String key_l = ModuleManager.getInstance().getSettingsString(udid_16);
                // The value is AesCipher.encrypt of the 16-character prefix written twice, with
                // the prefix and the settings string looked up for it as the other arguments.
                contentJson.put("", AesCipher.encrypt(udid_16 + udid_16, udid_16, key_l));
            } catch (Exception e) {
                e.printStackTrace();
            }

            contentJson.put("", androidId);

            String userId = "";
            // uid stays empty for a user who is not logged in.
            if (UserInfoManager.isLogin(context)) {
                userId = UserInfoManager.getUserId(context);
            }
            contentJson.put("uid", userId);
            contentJson.put("ab_group_id", ClientConfig.getAbGroupId(context));

            String abTest = GeneralisedAB.get().getGeneralisedAB();

            if (TextUtils.isEmpty(abTest)) {
                contentJson.put("generalised_ab", "");
            } else {
                contentJson.put("generalised_ab", GeneralisedAB.get().getGeneralisedAB());
            }

            if (!TextUtils.isEmpty(body.optString(""))) {
                body.put("", body.optString(""));
            }
            try {
                // In local test mode the body goes in as readable JSON and the event name also
                // appears at the top level; otherwise only the encoded body carries it.
                if (UserSettingActivity.isLocalTest()) {
                    // 用于测试方便检查日志使用
                    body.put("event", event);
                    contentJson.put("event", event);
                    contentJson.put("body", body);
                } else {
                    // The event name is written into the caller's body object itself, so that
                    // object is changed by this call.
                    body.put("event", event);
                    // 默认日志采用加密形式，关闭时传输明文
                    contentJson.put("body", xorEncode(body.toString(), currentTickTime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contentJson;
    }

    /**
     * Hashes the token followed by the current milliseconds: token "ab" at 12345 ms hashes
     * "ab12345". Two calls in the same millisecond with the same token give the same id.
     */
    private String buildEventId(String token) {
        String uuid = TextUtils.isEmpty(token) ? "" : token;
        uuid += System.currentTimeMillis();
        return Md5Utils.md5(uuid);
    }

    /**
     * Null events are ignored; any other event is posted asynchronously, with its type as the
     * event name.
     */
    public void logEvent(com.lorvidor.lazymelon.log.LogEvent event) {
        if (event != null) {
            postEventAsync(event.getEventType(), event.getEventBody());
        }
    }

    /**
     * Same path as logEvent.
     */
    public void log(com.lorvidor.lazymelon.log.LogEvent event) {
        logEvent(event);
    }

    /**
     * Returns at once; an empty event name or a null body is dropped without logging.
     * Single.just(1) only serves to run the build-and-send step on the log executor thread.
     */
    public void postEventAsync(final String event, final JSONObject body) {
        if (TextUtils.isEmpty(event) || body == null) {
            return;
        }

        Single.just(1)
            .subscribeOn(Schedulers.from(logExecutor))
            .subscribe(new SingleObserver<Integer>() {

                Disposable disposable;

                @Override
                public void onSubscribe(Disposable d) {
                    this.disposable = d;
                }

                @Override
                public void onSuccess(Integer item) {
                    JSONObject logBody = buildLogBody(event, body);
                    sendAndCache(event, logBody);
                    // Disposing here ends only this wrapper subscription; the post started by
                    // sendAndCache runs on under its own observer.
                    disposable.dispose();
                }

                @Override
                public void onError(Throwable e) {
                    if(disposable != null && !disposable.isDisposed()){
                        disposable.dispose();
                    }
                }
            });

    }

    /**
     * Posts one built record. On any error the record text is written to the log store if the
     * store is enabled, except when the network is down and the event is request_failed.
     */
    private void sendAndCache(final String event, final JSONObject body) {
        Observable<LogRsp> logObservable = createLogRequest(body.toString());
        logObservable.subscribe(new io.reactivex.observers.DisposableObserver<LogRsp>() {
            @Override
            public void onNext(LogRsp logRsp) {
                handelResponse(logRsp);
            }

            @Override
            public void onError(Throwable e) {
                dispose();

                // queue write log
                if (logStore.isEnabled()) {
                    // 断网上报失败不做缓存，不会再上报
                    if (!NetworkUtil.isNetworkAvailable() && "request_failed".equals(event)) {
                        return;
                    }

                    logStore.write(body.toString());
                }
            }

            @Override
            public void onComplete() {
                dispose();
            }

            private void handelResponse(LogRsp rsp) {

            }
        });
    }

    /**
     * Re-posts a stored entry's content unchanged and marks it in LogManager with status 2 on
     * error or 3 on completion; unlike sendAndCache, a failure here writes no new entry.
     */
    public void uploadPending(final LogEntry entry) {
        Observable<LogRsp> logObservable = createLogRequest(entry.getContent());
        logObservable.subscribe(new Observer<LogRsp>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LogRsp logRsp) {
                handelResponse(logRsp);
            }

            @Override
            public void onError(Throwable e) {
                LogManager.getInstance().updateStatus(entry.getId(), 2);
            }

            @Override
            public void onComplete() {
                LogManager.getInstance().updateStatus(entry.getId(), 3);
            }

            private void handelResponse(LogRsp rsp) {

            }
        });
    }

    private Observable<LogRsp> createLogRequest(String body) {
        // Seconds, not milliseconds: 1234567 ms gives ts=1234 both in the query and in the
        // checksum input.
        long timestamp = System.currentTimeMillis() / 1000;
        String checksum = buildSignature(timestamp);

        RequestBody entity = RequestBody.create(MediaType.parse("application/json"), body);

        if (qaMode) {
            // local test
            Log.e("log_qa", body);
        }

        String logServer = "log/";

        // The request path is log/?sc=android&ts=<seconds>&chk=<checksum>, relative to the base of
        // the Speedy log client.
        String logUrl = String.format(logServer + "?sc=%s&ts=%d&chk=%s", "android", timestamp, checksum);

        return speedyLogClient.postLog(logUrl, entity);
    }

    /**
     * Sorts the seconds timestamp, the platform name and the fixed salt as strings (the timestamp
     * always sorts first, since digits come before letters). It joins them without separators,
     * hashes them and hex-encodes the digest. It keeps the characters at positions 2, 3, 5, 8 and
     * 13, giving a five-character checksum, or an empty one if the digest algorithm is
     * unavailable.
     */
    private String buildSignature(long ts) {
        String checksum = "";
        try {
            String[] items = { Long.toString(ts), "android", "LOG_SIGN_SALT_PLACEHOLDER" };

            Arrays.sort(items);
            String itemString = TextUtils.join("", items);

            MessageDigest md = MessageDigest.getInstance("");
            md.update(itemString.getBytes());
            String md5 = AesCipher.bytesToHex(md.digest());

            StringBuilder builder = new StringBuilder();
            int[] idxs = { 2, 3, 5, 8, 13};
            for (int idx : idxs) {
                builder.append(md5.charAt(idx));
            }
            checksum = builder.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return checksum;
    }

    @Override
    public void onEvent(com.lorvidor.lazymelon.log.LogEvent event) {
        if(event != null){
            postEventAsync(event.getEventType(), event.getEventBody());
        }
    }

    /**
     *  采用异或 key 对日志信息进行加密
     *  key = tickTime % 10
     */
    private String xorEncode(String token, int key) {
        // Null or empty text encodes to the empty string.
        if (TextUtils.isEmpty(token)) {
            return "";
        }

        try {
            byte[] src_byte = token.getBytes();
            // Tick time 1237 gives salt 7, so byte 0x61 becomes 0x66; bytes come from the platform
            // default charset, and the hex result is twice as long as the byte array.
            int salt = key % 10;
            for (int i = 0; i < src_byte.length; i++) {
                src_byte[i] ^= salt;
            }
            return AesCipher.bytesToHex(src_byte);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
