/*
 * Polls every second for pending log entries and uploads them one by one. Observable.interval
 * drives the ticks, and observeOn moves each tick onto the shared secondary executor. Each tick
 * uploads only when a ticket token exists and PipHelper reports availability. start and stop share
 * one Disposable, so a restart cancels the previous subscription first.
 */
package com.lorvidor.lazymelon.service;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ThreadPools;
import com.lorvidor.lazymelon.pip.util.PipHelper;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.database.log.LogEntry;
import com.lorvidor.lazymelon.util.database.log.LogManager;
import com.zalretor.android.foundation.ticket.TicketManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Timer to upload pending logs
 *
 * @see com.lorvidor.lazymelon.util.EventLogger#uploadPending(LogEntry entry)
 * @see com.lorvidor.lazymelon.util.database.log.LogManager#getPending()
 */

public class TicketSyncTimer {

    /**
     * Static, so it is shared by every instance; it sets both the first delay and the period. With
     * 1, ticks arrive at 1 s, 2 s, 3 s and so on.
     */
    private static int delaySeconds = 1;
    /**
     * Assigned in onSubscribe and cleared by stop.
     */
    private Disposable disposable;

    public void start() {
        // Disposing the previous subscription keeps two calls to start from running two pollers.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        Observable
                .interval(delaySeconds, TimeUnit.SECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.from(ThreadPools.getSecondaryExecutor()))
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        pushPending((Long) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // RxJava calls onSubscribe before the first tick, so stop can cancel the
                        // timer as soon as start returns.
                        TicketSyncTimer.this.disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void pushPending(Long tick) {
                        // With no token or no availability, the tick does nothing, and the entries
                        // stay pending for a later tick.
                        if (TicketManager.get().hasToken()
                            && PipHelper.isAvailable(MainApplication.getInstance()))
                        {
                            List<LogEntry> list = LogManager.getInstance().getPending();
                            if (list.size() > 0) {
                                // fromIterable emits on the current executor thread, so the
                                // entries upload one after another, in list order, within this
                                // tick.
                                Observable.fromIterable(list).subscribe(new Consumer() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        upload((LogEntry) o);
                                    }

                                    public void upload(LogEntry entry) throws Exception {
                                        EventLogger.getInstance().uploadPending(entry);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    public void stop() {
        // Safe to call more than once: disposing happens only while the subscription is still
        // live.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }
}
