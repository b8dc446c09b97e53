/*
 * Wraps one hall entry and derives its view type from the class of its data: 0 for a show and 1
 * for a banner response.
 */
package com.zalretor.live.business.pullstream.livehall;

import com.zalretor.live.network.entity.BannerResponse;
import com.zalretor.live.network.entity.RoomListResp;

public class LiveHallItem {

  private int type;

  private Object data;

  public int getType() {
    return type;
  }

  /**
   * Data of any other class leaves the type unchanged, which is 0 for a new item.
   */
  public void setData(Object data) {
    if (data instanceof RoomListResp.ShowsBean) {
      type = 0;
    } else if (data instanceof BannerResponse) {
      type = 1;
    }
    this.data = data;
  }

  public Object getData() {
    return data;
  }
}
