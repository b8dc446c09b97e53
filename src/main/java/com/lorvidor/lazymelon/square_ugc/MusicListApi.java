package com.lorvidor.lazymelon.square_ugc;

import com.lorvidor.lazymelon.square_ugc.model.MusicListResponse;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The song list of the lyric panel, page by page ({"page_idx"}), and the search in it ({"page_idx", "word"}). */
public interface MusicListApi {

    @FormUrlEncoded
    @POST("api/music/list/")
    Observable<RealRsp<MusicListResponse>> fetchMusicList(@Field("data") String data);

    @FormUrlEncoded
    @POST("api/music/search/")
    Observable<RealRsp<MusicListResponse>> searchMusicList(@Field("data") String data);
}
