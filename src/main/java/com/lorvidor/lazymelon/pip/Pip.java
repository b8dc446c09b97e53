package com.lorvidor.lazymelon.pip;

import android.content.Context;

import com.lorvidor.lazymelon.pip.api.ApiService;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

import okhttp3.OkHttpClient;

import retrofit2.Call;

@Deprecated
public final class Pip {
  private ApiService api;
  private Context appContext;

  public Pip(Context context) {
    // Only the application context is kept, so a passed Activity or Service is not retained by
    // this object.
    appContext = context.getApplicationContext();
    // Resolved once per Pip instance; getApi always hands back this same proxy.
    api = Speedy.get().appendNormalApi(ApiService.class);
  }

  public void prepare() {
  }

  public OkHttpClient getOkHttpClient() {
    return Speedy.get().getNormalOkHttpClient();
  }

  public <T> void asyncRequest(Call<BaseRsp> request, RspCall<RealRsp<T>> rspCall) {
    Speedy.get().asyncR(request, rspCall);
  }

  public <T> void fetchRequest(Call<BaseRsp> request, RspCall<RealRsp<T>> rspCall) {
    Speedy.get().fetch(request, rspCall);
  }

  public ApiService getApi() {
    return api;
  }

  /**
   * The code field is public and mutable, so callers fill it in after construction.
   */
  public static class CodeThrowable extends Throwable {
    public String code = "";

    public CodeThrowable(String message) {
      super(message);
    }
  }

  /** Same as asyncRequest: the name SensorCollector's device report calls. */
  public <T> void enqueue(Call<BaseRsp> request, RspCall<RealRsp<T>> rspCall) {
    asyncRequest(request, rspCall);
  }
}
