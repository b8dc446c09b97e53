/*
 * Collects live playback metrics in one shared LiveLogBean and reports them on timers through
 * EventDispatcher. Players write timings, counts and addresses through the setters.
 * startPeriodicFlush sends a generated bean every 5 seconds, and sendLiveLog sends device usage
 * and a heartbeat every 30 seconds after a 10-second delay. Both timers are kept in one
 * CompositeDisposable, so dispose() stops them together. reset() drops the singleton and its bean,
 * so the next getInstance() starts fresh.
 */
package com.zalretor.live.utils;

import com.lorvidor.lazymelon.log.EventDispatcher;
import com.zalretor.live.log.HeartbeatLog;
import com.zalretor.live.log.stream.StreamDeviceLog;
import com.zalretor.live.network.entity.LiveLogBean;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LiveLogReporter {
    /**
     * Lazily created by getInstance() and set back to null by reset().
     */
    private static LiveLogReporter instance = null;
    private LiveLogBean logBean = new LiveLogBean();
    /**
     * Receives the subscription of every timer started here; the field is never reassigned and
     * stays usable after dispose().
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private LiveLogReporter() {

    }

    /**
     * Checks for null both before and inside the class lock, creating the instance on the first
     * call.
     */
    public static LiveLogReporter getInstance() {
        if (null == instance) {
            synchronized (LiveLogReporter.class) {
                if (null == instance) {
                    instance = new LiveLogReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Each accessor below returns early, or returns a default (0, "" or the current time), once
     * reset() has cleared the bean, so calls on a stale instance do nothing.
     */
    private boolean hasLogBean() {
        return logBean != null;
    }

    //5s 上报一次
    public void startPeriodicFlush() {
        if (!hasLogBean()) return;
        // The first tick comes after 5 seconds, then every 5. doOnSubscribe stores the
        // subscription before any tick, so dispose() can cancel it. Each call starts another
        // timer.
        Observable.interval(5, 5, TimeUnit.SECONDS)
         .doOnSubscribe(new Consumer<Disposable>() {
             @Override
             public void accept(Disposable disposable) throws Exception {
                 disposables.add(disposable);
             }
         })
         .subscribeOn(Schedulers.io())
         .observeOn(Schedulers.io())
         .subscribe(new Consumer<Long>() {
             @Override
             public void accept(Long aLong) throws Exception {
                 // The field is read on every tick, so after reset() the loop stops dispatching
                 // but keeps ticking until dispose().
                 LiveLogBean bean = logBean;
                 if (bean == null) return;
                 // The dispatched object is the one generatorData returns, and resetLogData is
                 // called on that same object after dispatch.
                 LiveLogBean newBean = bean.generatorData();
                 EventDispatcher.getInstance().dispatch(newBean);
                 newBean.resetLogData();
             }
         });
    }

    public void setLiveId(String live_id) {
        if (!hasLogBean()) return;
        logBean.setLive_id(live_id);
    }

    public void setIps(String ips) {
        if (!hasLogBean()) return;
        logBean.setIps(ips);
    }

    public void setUrls(String urls) {
        if (!hasLogBean()) return;
        logBean.setUrls(urls);
    }

    public void setLiveNoFirstFrame(long live_no_first_frame) {
        if (!hasLogBean()) return;
        logBean.setLive_no_first_frame(live_no_first_frame);
    }

    public void setLiveRequestStart(long live_request_start) {
        if (!hasLogBean()) return;
        logBean.setLive_request_start(live_request_start);
    }

    public void setLiveRequestEnd(long live_request_end) {
        if (!hasLogBean()) return;
        logBean.setLive_request_end(live_request_end);
    }

    public void setLiveFirstFrame(long live_first_frame) {
        if (!hasLogBean()) return;
        logBean.setLive_first_frame(live_first_frame);
    }

    public long getLiveFirstFrame() {
        if (!hasLogBean()) return 0;
        return logBean.getLive_first_frame();
    }

    public void setLiveFirstFrameDur(long live_first_frame_dur) {
        if (!hasLogBean()) return;
        logBean.setLive_first_frame_dur(live_first_frame_dur);
    }

    public long getLiveNoFirstFrame() {
        if (!hasLogBean()) return 0L;
        return logBean.getLive_no_first_frame();
    }

    public int getBlockCnt() {
        if (!hasLogBean()) return 0;
        return logBean.getBlock_cnt();
    }

    public void setLivePlayerStatus(int live_player_status) {
        if (!hasLogBean()) return;
        logBean.setLive_player_status(live_player_status);
    }

    public void incrementBlockCount() {
        if (!hasLogBean()) return;
        logBean.incrementBlockCount();
    }

    public void incrementRetryCount() {
        if (!hasLogBean()) return;
        logBean.incrementRetryCount();
    }

    public void setBlockInfoStart(long block_info_start) {
        if (!hasLogBean()) return;
        logBean.setBlock_info_start(block_info_start);
    }

    public void setBlockInfoEnd(long block_info_end) {
        if (!hasLogBean()) return;
        logBean.setBlock_info_end(block_info_end);
    }

    public void setRetryInfoStart(long retry_info_start) {
        if (!hasLogBean()) return;
        logBean.setRetry_info_start(retry_info_start);
    }

    public void setRetryInfoEnd(long retry_info_end) {
        if (!hasLogBean()) return;
        logBean.setRetry_info_end(retry_info_end);
    }

    public void setRetryInfoPolicy(String retry_info_policy) {
        if (!hasLogBean()) return;
        logBean.setRetry_info_policy(retry_info_policy);
    }

    public void setRetryInfoResultCode(String retry_info_result_code) {
        if (!hasLogBean()) return;
        logBean.setRetry_info_result_code(retry_info_result_code);
    }

    public long getLiveRequestStart() {
        if (!hasLogBean()) return 0;
        return logBean.getLive_request_start();
    }

    public long getLiveRequestStartValue() {
        if (!hasLogBean()) return 0;
        return logBean.getLive_request_start();
    }

    public long getLiveRequestEnd() {
        if (!hasLogBean()) return 0;
        return logBean.getLive_request_end();
    }

    public long getBlockInfoStart() {
        if (!hasLogBean()) return 0;
        return logBean.getBlock_info_start();
    }

    public long getBlockInfoEnd() {
        if (!hasLogBean()) return 0;
        return logBean.getBlock_info_end();
    }

    public void setCdn(int cdn) {
        if (!hasLogBean()) return;
        logBean.setCdn(cdn);
    }

    public String getUrls() {
        if (!hasLogBean()) return "";
        return logBean.getUrls();
    }

    public String getIps() {
        if (!hasLogBean()) return "";
        return logBean.getIps();
    }

    public int getCdn() {
        if (!hasLogBean()) return 0;
        return logBean.getCdn();
    }

    public long getTimestamp() {
        // Falls back to the current wall-clock time in milliseconds when no bean exists.
        if (!hasLogBean()) return System.currentTimeMillis();
        return logBean.getTimestamp();
    }

    //10s 后每 30s 定时上报直播
    public void sendLiveLog(final long authorId, final long roomId, final long showId) {
        // Unlike the flush timer, this one does not depend on the bean, so it keeps running after
        // reset() until dispose() is called. Calling it twice runs two timers.
        Observable.interval(10, 30, TimeUnit.SECONDS)
         .doOnSubscribe(new Consumer<Disposable>() {
             @Override
             public void accept(Disposable disposable) throws Exception {
                 disposables.add(disposable);
             }
         })
         .subscribeOn(Schedulers.io())
         .observeOn(Schedulers.io())
         .subscribe(new Consumer<Long>() {
             @Override
             public void accept(Long aLong) throws Exception {
                 String cpu = SystemInfo.getCpuUsage();
                 String battery = SystemInfo.getBatteryInfo();
                 String memory = SystemInfo.getMemoryUsage();
                 // The device log carries CPU, battery and memory strings from SystemInfo, an
                 // empty fourth field and the room and show ids; the heartbeat follows in the same
                 // tick.
                 EventDispatcher.getInstance().dispatch(new StreamDeviceLog(cpu, battery,
                         memory, "", roomId, showId));
                 //发送心跳log
                 HeartbeatLog.heartbeat(authorId, roomId, showId);
             }
         });
    }

    public void dispose() {
        // clear() disposes both timers but leaves the composite usable, so timers started
        // afterwards are tracked again.
        if (null != disposables) disposables.clear();
    }

    public void reset() {
        // Does not stop the timers; call dispose() first if they should end. Only the bean is
        // nulled, so a caller still holding the old instance gets defaults from every accessor.
        instance = null;
        logBean = null;
    }
}
