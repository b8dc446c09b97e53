/*
 * Pages square-video lists from the server through the Pip client: low scroll positions trigger
 * requestVideos, which posts last_post_id with a page size of 10. On reply it stores the next
 * cursor and the has_more flag and passes the videos to the registered callback. The loading flag
 * allows only one request at a time, and moreAvailable stops further requests once the server
 * reports 0.
 */
package com.lorvidor.lazymelon.squarevideo;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.network.video.square.SquareVideoListRsp;
import com.lorvidor.lazymelon.pip.Pip;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SquareVideoLoader implements VideoLoader {

  private VideoListCallback listener;
  private Pip pip;
  private long lastPostId;
  /**
   * 1 means more pages exist; any other value from has_more makes hasMore false, while
   * requestVideos stops only on exactly 0.
   */
  private int moreAvailable = 1; // 默认有更多
  boolean loading = false;

  public SquareVideoLoader() {
    pip = MainApplication.getInstance().getPipClient();
  }

  public void setLastPostId(long lastPostId) {
    this.lastPostId = lastPostId;
  }

  @Override
  public boolean hasMore() {
    return moreAvailable == 1;
  }

  @Override
  public void onScrolled(int position) {
    loadIfNearEnd(position);
  }

  @Override
  public void loadIfNearEnd(int position) {
    int lookAhead = 2;
    // Only positions 0 and 1 trigger a request; for example, position 3 does nothing.
    if (position < lookAhead) {
      requestVideos();
    }
  }

  /**
   * Trigger the request of video data.
   */
  private void requestVideos() {
    if (moreAvailable == 0 || loading) {
      return;
    }
    loading = true;
    JSONObject jsonObject = new JSONObject();
    try {
      // The cursor is 0 unless setLastPostId was called, and each reply replaces it.
      jsonObject.put("last_post_id", lastPostId);
      jsonObject.put("is_refresh", 0);
      jsonObject.put("size", 10);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Call<BaseRsp> call = pip.getApi()
        .getSquareVideoList(jsonObject.toString());

    RspCall<RealRsp<SquareVideoListRsp>> rspCall = new RspCall<RealRsp<SquareVideoListRsp>>(SquareVideoListRsp.class) {
      @Override
      public void onReturn(RealRsp<SquareVideoListRsp> response) {
        // loading is cleared on both success and error, so the next scroll can request again.
        loading = false;
        SquareVideoListRsp videoListRsp = response.data;
        lastPostId = videoListRsp.getLast_post_id();
        moreAvailable = videoListRsp.getHas_more();
        if (listener != null) {
          listener.onVideoListLoaded(videoListRsp.getVideoDataList());
        }

      }

      @Override
      public void onError(Throwable e) {
        loading = false;
      }
    };
    pip.asyncRequest(call, rspCall);
  }

  @Override
  public void setListener(VideoListCallback listener) {
    this.listener = listener;
  }

  @Override
  public void detachListener() {
    if (listener != null) {
      listener = null;
    }
  }
}
