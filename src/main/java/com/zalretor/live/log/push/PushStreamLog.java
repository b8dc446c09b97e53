/*
 * Periodically reports the state of a live push session as a "v8_push_stream" event. A PushConfig
 * and a TrafficSpeedMonitor feed a JSON body. The constructor fills that body once with fixed
 * encoder settings and with beauty values from PushStreamManager, while getEventBody rewrites the
 * URL, speed, state, error and elapsed-time keys. startUpload schedules repeated dispatches on a
 * named background thread until stopUpload disposes the subscription. The setters only change the
 * config, so their values reach the log at the next body read.
 */
package com.zalretor.live.log.push;

import android.support.annotation.NonNull;

import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.LogEvent;
import com.zalretor.live.business.pushstream.PushStreamManager;
import com.zalretor.live.utils.TrafficSpeedMonitor;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PushStreamLog implements LogEvent {
    /**
     * Static, so every PushStreamLog instance shares this single named thread, and their periodic
     * dispatches run one after another.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "upload_live_push_log");
        }
    });
    private TrafficSpeedMonitor speedMonitor = new TrafficSpeedMonitor();
    private PushConfig config = new PushConfig();
    private JSONObject body = new JSONObject();
    /**
     * Taken when the object is built, not when startUpload runs, so push_duration counts whole
     * seconds since construction; for example, 12,500 ms later it reports 12 after integer
     * division.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * The body is filled here; getEventBody refreshes the fields that change during a push.
     */
    public PushStreamLog() {
        try {
            body.put("push_version", "v1.0");
            body.put("v_max_bitrate", config.getMaxBitrate());
            body.put("v_min_bitrate", config.getMinBitrate());
            body.put("v_fps", config.getFps());
            // Written once as -1; nothing in this class updates it.
            body.put("push_dropcnt", -1);
            body.put("v_resolution", config.getResolution());
            body.put("v_hardware", config.getHardware());
            body.put("_profile", config.getProfile());
            body.put("a_bitrate", config.getAudioBitrate());
            body.put("a_profile", config.getAudioProfile());
            body.put("push_url", config.getPushUrl());
            body.put("push_type", config.getPushType());
            body.put("push_buffer", config.getPushBuffer());
            body.put("push_speed", speedMonitor.getSpeed());
            body.put("push_state", config.getPushState());
            body.put("push_error", config.getPushError());
            body.put("push_duration", (System.currentTimeMillis() - startTime) / 1000);

            // Beauty values are read once here, so later changes in PushStreamManager do not reach
            // this log.
            body.put("effect_beauty_white", PushStreamManager.getInstance().getWhitenValue());
            body.put("effect_beauty_skin", PushStreamManager.getInstance().getBeautyValue());
            body.put("effect_beauty_eye", PushStreamManager.getInstance().getEyeValue());
            body.put("effect_beauty_face", PushStreamManager.getInstance().getFaceValue());
            body.put("effect_filter_name", config.getFilterLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getEventType() {
        return "v8_push_stream";
    }

    @Override
    public JSONObject getEventBody() {
        // The same body object is mutated and returned on every call, so a caller holding an
        // earlier result sees it change at the next read.
        try {
            body.put("push_url", config.getPushUrl());
            body.put("push_speed", speedMonitor.getSpeed());
            body.put("push_state", config.getPushState());
            body.put("push_error", config.getPushError());
            body.put("push_duration", (System.currentTimeMillis() - startTime) / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    public void setPushUrl(String url) {
        config.setPushUrl(url);
    }

    public void setPushState(int state) {
        config.setPushState(state);
    }

    public void setPushError(int error) {
        config.setPushError(error);
    }

    /**
     * Package-private; it is assigned both from the doOnSubscribe callback and from the return
     * value of subscribe, and stopUpload reads it.
     */
    Disposable disposable;

    /** Reports this event every 5 seconds after an initial 8 second delay. */
    public void startUpload() {
        // doOnSubscribe runs on the executor because of subscribeOn, so it may assign the field
        // before or after subscribe returns; disposing either Disposable ends the interval.
        disposable = Observable
                .interval(8, 5, TimeUnit.SECONDS)
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        setDisposable((Disposable) o);
                    }

                    public void setDisposable(Disposable d) throws Exception {
                        disposable = d;
                    }
                })
                .subscribeOn(Schedulers.from(executor))
                .observeOn(Schedulers.from(executor))
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Each tick dispatches this same instance rather than a copy, so the data
                        // sent reflects the config at dispatch time.
                        dispatch((Long) o);
                    }

                    public void dispatch(Long value) throws Exception {
                        EventDispatcher.getInstance().dispatch(PushStreamLog.this);
                    }
                });
    }

    public void stopUpload() {
        // Does nothing before startUpload has assigned the field or after an earlier dispose.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
