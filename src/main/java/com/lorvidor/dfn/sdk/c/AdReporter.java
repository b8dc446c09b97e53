/*
 * Sends ad display and click reports as form POSTs. reportDisplay and reportClick drop empty keys
 * and pass a type code to sendReport. sendReport builds a JSON body with the key and the current
 * ticket token and picks an endpoint under AdConfig.baseUrl. It then subscribes on an IO thread
 * and delivers the result on the Android main thread. The single instance comes from a lazily
 * loaded holder class.
 */
package com.lorvidor.dfn.sdk.c;

import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.lib.util.StringUtil;

import com.lorvidor.dfn.sdk.d.Logger2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * 广告展示上报/点击上报
 *
 */
public class AdReporter {

    /**
     * Receives the Disposable of each subscription made in sendReport.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private AdReporter(){}

    public static AdReporter getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * Loaded only on the first getInstance call; JVM class initialization creates INSTANCE exactly
     * once, even under concurrent calls.
     */
    static class Holder {
        public static final AdReporter INSTANCE = new AdReporter();
    }

    public void reportDisplay(String key) {
        if (StringUtil.isEmpty(key)){
            return; // 无key展示上报 不上报
        }

        sendReport(0, key);
    }

    public void reportClick(String key) {
        if (StringUtil.isEmpty(key)){
            return; // 无key点击上报 不上报
        }

        sendReport(1, key);
    }


    private void sendReport(int type, String key) {
        ReportApi service = Speedy.get().appendObservalApi(ReportApi.class);
        // Any exception while building the JSON, including a failed token fetch, is printed and
        // leaves body empty; the POST is still sent.
        String body ="";
        try{
            JSONObject json=new JSONObject();
            json.put("req_id",key);
            json.put("token", TicketManager.get().fetchToken().getToken());

            body = json.toString();
        }catch (Exception e){
            e.printStackTrace();
        }

        Observable<RealRsp<Object>> adFeedRsp = null;
        // Only types 0 and 1 map to an endpoint; any other value leaves adFeedRsp null, so nothing
        // is sent.
        switch (type){
            case 0:
                adFeedRsp = service.postReport(AdConfig.baseUrl + "/effect/display/",body);
                break;
            case 1:
                adFeedRsp = service.postReport(AdConfig.baseUrl + "/effect/click/",body);
                break;
        }

        if (adFeedRsp != null) {
            // Both outcomes only call Logger2.log, whose body is empty; a failure also prints its
            // stack trace.
            disposables.add(adFeedRsp.compose(applyScheduler()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object rspToday) throws Exception {
                    Logger2.log(Thread.currentThread().getName()+" adReportRspRealRsp success");
                }
            }, new Consumer() {
                @Override
                public void accept(Object throwable) throws Exception {
                    onError((Throwable) throwable);
                }

                public void onError(Throwable e) throws Exception {
                    e.printStackTrace();
                    Logger2.log(Thread.currentThread().getName()+" reportAd onError ");
                }
            }));
        }
    }

    /**
     * subscribeOn(io) runs the request off the main thread wherever it sits in the chain, while
     * observeOn(mainThread) delivers the callbacks on the main thread.
     */
    private static <T> ObservableTransformer<T, T> applyScheduler() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io());
            }
        };
    }
}
