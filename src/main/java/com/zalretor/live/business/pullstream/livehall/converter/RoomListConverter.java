/*
 * Turns a server list of shows into LiveHallItem entries, one per ShowsBean and in the same order,
 * each item holding its bean as its data.
 */
package com.zalretor.live.business.pullstream.livehall.converter;

import com.lorvidor.lazymelon.util.CollectionUtil;
import com.zalretor.live.business.pullstream.livehall.LiveHallItem;
import com.zalretor.live.network.entity.RoomListResp;

import java.util.ArrayList;
import java.util.List;

public class RoomListConverter {

    public static List<LiveHallItem> toRoomList(List<RoomListResp.ShowsBean> showsBeans) {
        List<LiveHallItem> list = new ArrayList<>();
        // The result is always a new list, left empty when isCollectionEmpty reports the input as
        // empty, so callers never get null back.
        if (!CollectionUtil.isCollectionEmpty(showsBeans)) {

            for (RoomListResp.ShowsBean bean : showsBeans) {
                LiveHallItem liveHallItem = new LiveHallItem();
                liveHallItem.setData(bean);
                list.add(liveHallItem);
            }
        }

        return list;
    }

}
