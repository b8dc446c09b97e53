/*
 * Entry point and page fragment for the chat room list. The static start methods debounce rapid
 * calls across all callers, then route through ARouter to the main activity with module "chat" and
 * a bundle carrying the source. MQTT messages reaching mqttCallBack are posted to msgHandler,
 * which handles only "group_list_flowers" messages: it drops ones older than the last applied
 * timestamp and passes the parsed like count to setFlowerNum.
 */
package com.lorvidor.lazymelon.chatgroup.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.base.BasePageFragment;
import com.lorvidor.lazymelon.chatgroup.TopicCreateActivity;
import com.lorvidor.lazymelon.chatgroup.fragment.roomlist_b.RoomListBFragment;
import com.lorvidor.lazymelon.chatgroup.model.FlowerData;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.mqtt.service.section.MQTTCallBack;
import com.zalretor.mqtt.service.section.UHMessage;

public class RoomListFragment extends BasePageFragment<RoomListPresenter> {

  public static final int TYPE_REFRESH = 0; // 刷新
  public static final int TYPE_FIRST_LOAD = 1; // 第一次加载数据
  public static final int TYPE_LOAD_MORE = 2; // 加载更多

  private static final long FAST_CLICK_THRESHOLD = 500; // ms
  /**
   * Static, so the debounce is shared by every start call in the process.
   */
  private static long lastClickTime = 0;
  private long refreshFlowerTime = 0;

  public static void start(@NonNull EMConstant.GroupChatSource source) {
    start(source, null);
  }

  public static void start(@NonNull EMConstant.GroupChatSource source, Bundle bundle) {
    start(null, source, bundle);
  }

  public static void start(Activity activity, @NonNull EMConstant.GroupChatSource source, Bundle bundle) {
    if (isFastDoubleClick()) {
      return;
    }

    // The caller's bundle, or a new one, gets the source under "source" and is sent as the
    // parcelable extra "goto".
    if (bundle == null) {
      bundle = new Bundle();
    } else {
      bundle.putAll(bundle);
    }
    bundle.putSerializable("source", source);
    ARouter.getInstance().build("/act/main")
        .withString("moduleName", "chat")
        .withParcelable("goto", bundle)
        .navigation();
  }

  public static boolean isFastDoubleClick() {
    // Every call updates lastClickTime, even a rejected one; e.g. calls at 0, 400 and 800 ms
    // reject both later calls, since each is measured from the call before it, while the first
    // call passes because lastClickTime starts at 0.
    long time = System.currentTimeMillis();
    long timeD = time - lastClickTime;
    lastClickTime = time;
    return timeD < FAST_CLICK_THRESHOLD;
  }

  public static Fragment newInstance(Bundle bundle) {
    // Builds a RoomListBFragment rather than this class, with the given arguments.
    Fragment fragment = new RoomListBFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void initData() {
    super.initData();
  }

  @Override
  public String getTitle() {
    return AppManger.getInstance().getApp().getString(R.string.chat_room_title);
  }

  @Override
  public String getRightText() {
    return "发起群聊";
  }

  @Override
  public boolean hasRightText() {
    return false;
  }

  @Override
  public void clickRightTxt() {
    TopicCreateActivity.start(getActivity());
  }

  @Override
  protected int getContentViewId() {
    return 0;
  }

  /**
   * Does nothing here; msgHandler calls it with the like count parsed from a flowers message.
   */
  public void setFlowerNum(int amount) {

  }

  /**
   * Made with the no-argument Handler constructor, so messages run on the looper of the thread
   * that creates the fragment.
   */
  protected Handler msgHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      UHMessage message = (UHMessage) msg.obj;
      if (message == null) {
        return;
      }
      // Only "group_list_flowers" is handled; any other data type is ignored.
      switch (message.getData_type()) {
        case "group_list_flowers":
          if (message.getPlain_data() == null) {
            return;
          }

          // 本地已有更新的数据，直接丢弃
          if (refreshFlowerTime > message.getTs()) {
            return;
          }
          // Equal timestamps are accepted; e.g. after ts 100, a message with ts 90 is dropped and
          // one with ts 100 is applied. The time is recorded before parsing.
          refreshFlowerTime = message.getTs();

          FlowerData data = new Gson().fromJson(message.getPlain_data(), FlowerData.class);
          if (data != null) {
            setFlowerNum((data.getGot_like_num()));
          }


          break;
      }
    }
  };


  protected MQTTCallBack mqttCallBack = new MQTTCallBack() {
    @Override
    public void receiveMsg(UHMessage message) {
      // Moves the message from the caller's thread onto msgHandler's looper; Message.obtain takes
      // a pooled Message.
      Message msg = Message.obtain();
      msg.obj = message;
      msgHandler.sendMessage(msg);
    }
  };

}
