/*
 * Two form-encoded RxJava calls that each send the single field data and emit a RealRsp of a typed
 * body; getAuthorInfo uses the same path as ApiService.getUserById but yields AuthorInfoRsp
 * instead of a Call of BaseRsp.
 */
package com.lorvidor.lazymelon.pip.api;

import com.lorvidor.lazymelon.param.CollectData;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;

@Deprecated
public interface UserApi {
  @FormUrlEncoded
  @POST("api/user_info/get_user_by_id/")
  Observable<RealRsp<AuthorInfoRsp>> getAuthorInfo(@Field("data") String data);

  @FormUrlEncoded
  @POST("api/favorite/toggle/")
  Observable<RealRsp<CollectData>> toggleFavorite(@Field("data") String data);
}
