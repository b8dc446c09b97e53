/*
 * View callback for the chat room list that only reports analytics; every rendering, loading and
 * banner callback does nothing. Show events are logged at most once per group id for the lifetime
 * of an instance, click events depend on the item type, and the time between onResume and onPause
 * is reported in seconds.
 */
package com.lorvidor.lazymelon.chatgroup.fragment;

import android.util.Log;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.ChatManager;
import com.lorvidor.lazymelon.chatgroup.log.GroupChatClick;
import com.lorvidor.lazymelon.chatgroup.log.GroupChatOpen;
import com.lorvidor.lazymelon.chatgroup.log.GroupChatShow;
import com.lorvidor.lazymelon.chatgroup.model.BannerModel;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.GroupLikeNum;
import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.util.EventLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class RoomEntryViewReporter extends RoomViewImpl {

  /**
   * Start of the visible interval in milliseconds; 0 means no interval is open.
   */
  private long startTime;

  /**
   * Group ids whose show event has already been logged; a repeat group id is skipped.
   */
  private HashSet<String> filter = new HashSet<>();

  @Override
  public void groupChatShow(RoomInfo.GroupListBean groupListBean, int position) {
    Log.e("invoker", "groupListBean reporter");
    String type = "group";
    // Item types 1, 2 and 3 map to group, audio and activity; any other value keeps "group".
    switch (groupListBean.getItem_type()) {
      case 1:
        type = "group";
        break;
      case 2:
        type = "audio";
        break;
      case 3:
        type = "activity";
        break;
    }
    String impr_id = null;
    if (groupListBean.getItem_info() != null && !filter.contains(groupListBean.getItem_info()
        .getGroup_id())) {
      try {
        // If reading the impression id throws, it stays null and String.valueOf below sends the
        // text "null".
        impr_id = groupListBean.getItem_info().getImpr_id();
      } catch (Exception e) {
        e.printStackTrace();
      }
      EventLogger.getInstance().logEvent(new GroupChatShow(type, groupListBean, position,
          String.valueOf(impr_id)));
      // Recorded after logging, so the next show of this group id is skipped.
      filter.add(groupListBean.getItem_info().getGroup_id());
    }
  }

  @Override
  public void groupChatClick(RoomInfo.GroupListBean groupListBean, int position) {
    try {
      // Stores the impression id for the chat manager before logging; if item info is missing the
      // exception is printed and nothing is stored.
      ChatManager.get().setImpr_id(groupListBean.getItem_info().getImpr_id());
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Type 1 logs a group click with the impression id, which may be null; type 3 with item info
    // reports the activity event with its group id; type 2 logs no click event.
    if (groupListBean.getItem_type() == 1) {
      String impr_id = null;
      try {
        impr_id = groupListBean.getItem_info().getImpr_id();
      } catch (Exception e) {
        e.printStackTrace();
      }
      EventLogger.getInstance().logEvent(new GroupChatClick("group", groupListBean, position,
          impr_id));
    } else if (groupListBean.getItem_type() == 3 && groupListBean.getItem_info() != null) {
      // 点击活动
      Map<String, Object> map = new HashMap<>();
      map.put("group_id", groupListBean.getItem_info().getGroup_id());
      LogReporter.getInstance().reportEvent(MainApplication.getInstance(),
          "july_invitematch_homepage_show", "square", map);
    }
  }

  @Override
  public void groupRandomChoose(ChatGroup chatGroup) {

  }

  @Override
  public void groupRandomChooseFailed() {

  }

  @Override
  public void flushUI() {

  }

  @Override
  public void render(RoomInfo info, int position, boolean flush) {

  }

  @Override
  public void loadingStart() {
  }

  @Override
  public void loadingEnd(RoomInfo roomInfo) {

  }

  @Override
  public void failed() {

  }

  @Override
  public void openChat(RoomInfo info) {
    EventLogger.getInstance().logEvent(new GroupChatOpen("group"));
  }

  @Override
  public void loadBannerSuccess(BannerModel model) {
  }

  @Override
  public void loadBannerFailed(Exception exception) {

  }

  @Override
  public void onResume() {
    // An interval still open from an earlier resume is reported before a new one starts.
    if (startTime != 0) {
      submitDuration();
    }
    startTime = System.currentTimeMillis();
  }

  private void submitDuration() {
    long duration = System.currentTimeMillis() - startTime;
    startTime = 0;
    // Milliseconds become seconds truncated to two decimals, e.g. 12345 ms gives 12.345 and is
    // reported as 12.34.
    double seconds = BigDecimal.valueOf(duration / 1000.0).setScale(2, RoundingMode.DOWN).doubleValue();
    HashMap params = new HashMap<>();
    params.put("duration", "" + seconds);
    LogReporter.getInstance().reportEvent("chat_square_left", null, params);
    Log.e("xgroup", "tag duration = " + seconds);
  }

  @Override
  public void onPause() {
    // Closes and reports the interval opened by onResume.
    submitDuration();
  }

  @Override
  public void refreshLikeNum(GroupLikeNum likeNum) {

  }
}
