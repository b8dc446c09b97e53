/*
 * Sends an error text to the chat room error-report API in the background. The text is wrapped as
 * a JSON object under "msg", turned into a JSON string, and posted through the Speedy API client
 * on the UI thread pool's default executor; the result is not returned to the caller.
 */
package com.lorvidor.lazymelon.chatgroup.error;

import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.util.JsonUtils;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class ErrorReport {

  public static void sendError(String errorInfo) {
    // A null message is ignored and no request is made.
    if (errorInfo == null) {
      return;
    }
    try {
      // Produces the JSON string of {"msg": errorInfo}, which the flatMap below turns into the
      // request.
      JsonUtils.toJsonObservable(new JSONObject().put("msg", errorInfo))
          .flatMap(new Function<String, ObservableSource<RealRsp<Object>>>() {
            @Override
            public ObservableSource<RealRsp<Object>> apply(String s) throws Exception {
              return Speedy.get().appendObservalApi(ChatRoomApi.class).reportError(s);
            }
          })
          .subscribeOn(Schedulers.from(UiThreadPool.getInstance().getDefaultExecutor()))
          .observeOn(Schedulers.from(UiThreadPool.getInstance().getDefaultExecutor()))
          .subscribe(new Observer<RealRsp<Object>>() {
            // Every observer callback is empty, so the response and any request error end here
            // with nothing reported back.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RealRsp<Object> realRsp) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
          });

    } catch (Exception e) {
      // Catches JSONObject.put's checked JSONException and anything thrown while building the
      // chain; failures after subscription go to onError instead.
      e.printStackTrace();
    }
  }

}
