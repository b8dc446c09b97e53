/*
 * Implements the group-chat IM contract with HTTP requests and MQTT: subscribe posts a join and
 * then registers mqttCallBack, and dispose posts a leave and unregisters it. Incoming MQTT
 * payloads go through recvMsg, which keeps only messages for the current group and converts them
 * to ChatMessage. It posts each one to a main-thread Handler that passes it to every registered
 * IMMessageHandler. History is fetched over HTTP, with oldestTimeStamp as the paging cursor. Once
 * history has been fetched, onResume refetches it, and an MQTT reconnect rejoins the room without
 * resetting the cursor.
 */
package com.lorvidor.lazymelon.chatgroup.im;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvidor.lazymelon.chatgroup.ChatManager;
import com.lorvidor.lazymelon.chatgroup.IMMessageHandler;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatMsgList;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatGroupMsg;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatMsgReq;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatMsgResult;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.cmd_msg.ChatRemoveMsg;
import com.lorvidor.lazymelon.commonlib.JsonUtils;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.mqtt2.MQTTManager2;
import com.zalretor.mqtt2.service.section.MQTTCallBack;
import com.zalretor.mqtt2.service.section.UHMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupIM implements IMComponent<String, RoomData, ChatMessage> {
  private static final String IM_TAG_GROUP = "chatgroup";
  /**
   * MQTT data_type of an ordinary chat payload, which recvMsg parses with parseMsg; CMD_COMMAND
   * below marks command payloads, which it parses with parseCmd.
   */
  private final String MSG_COMMAND = "V8:Msg";
  private final String CMD_COMMAND = "V8:CmdMsg";
  /**
   * Listeners for every delivered message and recall; registerMessageHandler keeps at most one
   * equal entry.
   */
  private final ArrayList<IMMessageHandler> mEventHandlerList = new ArrayList<>();
  /**
   * Static, so one pool of four threads serves the join, leave and send requests of every
   * instance.
   */
  private static ExecutorService mExecutor = Executors.newFixedThreadPool(4);
  /**
   * Set by any history fetch and cleared by dispose; while it is set, onResume refetches history
   * for the current room.
   */
  private boolean isFetchHistory = false;
  /**
   * Smallest message time seen in fetched history, with 0 meaning none yet; it is sent as the
   * timestamp of the next history request.
   */
  private long oldestTimeStamp;
  private Gson gson = new Gson();

  @Override public Observable<Boolean> init() {
    Log.i("xgroup---", "ImComponent init = mqtt");
    return Observable.just(true);
  }

  @Override public Observable<Boolean> login(String member) {
    Log.i("xgroup---", "ImComponent login = mqtt");
    return Observable.just(true);
  }

  @Override public Observable<Boolean> subscribe(RoomData roomData, int flag) {
    return subscribe(roomData, flag, true);
  }

  /**
   * isFetch false keeps the paging cursor, which the reconnect path in updateRoomStatus relies on.
   * The join response content is ignored, so any emitted response counts as success. A request
   * error reaches the subscriber before the MQTT callback is registered.
   */
  private Observable<Boolean> subscribe(RoomData roomData, int flag, boolean isFetch) {
    Log.i("xgroup---", "ImComponent subscribe = mqtt");

    if (isFetch) {
      oldestTimeStamp = 0;
    }
    JSONObject body = new JSONObject();
    try {
      body.put("group_id", roomData.groupId);
      body.put("join_source", roomData.source.name());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return Speedy.get()
        .appendObservalApi(ChatRoomApi.class)
        .joinGroup(body.toString())
        .observeOn(Schedulers.from(mExecutor))
        .subscribeOn(Schedulers.from(mExecutor))
        .map(objectRealRsp -> true)
        .map(new Function<Boolean, Boolean>() {
          @Override public Boolean apply(Boolean aBoolean) throws Exception {

            // Runs only after the join response arrives, so a failed join leaves no MQTT callback
            // registered.
            MQTTManager2.getInstance().registerMsgCallBack(IM_TAG_GROUP, mqttCallBack);

            Map<String, Object> params = new HashMap<>();
            params.put("group_id", roomData.groupId);
            params.put("ts", System.currentTimeMillis());
            LogReporter.getInstance().reportEvent("mqtt_group_status", "join", params);
            return true;
          }
        });
  }

  /**
   * Clears the cursor and the refetch flag when called, before the leave request runs. The MQTT
   * callback is unregistered whether the request fails (doOnError) or succeeds (map).
   */
  @Override public Observable<Boolean> dispose(RoomData roomData) {

    Log.i("xgroup---", "ImComponent dispose = mqtt");
    oldestTimeStamp = 0L;
    isFetchHistory = false;
    JSONObject body = new JSONObject();
    try {
      body.put("group_id", roomData.groupId);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    Log.e("xgroup", "chat dispose" + body.toString());

    return Speedy.get()
        .appendObservalApi(ChatRoomApi.class)
        .leaveGroup(body.toString())
        .observeOn(Schedulers.from(mExecutor))
        .subscribeOn(Schedulers.from(mExecutor))
        .doOnError(throwable -> MQTTManager2.getInstance().unregisterMsgCallBack(IM_TAG_GROUP, mqttCallBack))
        .map(new Function<RealRsp<Object>, Boolean>() {
          @Override public Boolean apply(RealRsp<Object> objectRealRsp) throws Exception {
            MQTTManager2.getInstance().unregisterMsgCallBack(IM_TAG_GROUP, mqttCallBack);

            Map<String, Object> params = new HashMap<>();
            params.put("group_id", roomData.groupId);
            params.put("ts", System.currentTimeMillis());
            LogReporter.getInstance().reportEvent("mqtt_group_status", "leave", params);
            return true;
          }
        });
  }

  /**
   * The request uses oldestTimeStamp in place of the passed timestamp, so successive calls
   * continue from the oldest message already fetched. count is passed along but is not put in the
   * request body.
   */
  @Override public Observable<List<ChatMessage>> fetchHistory(RoomData roomData, long timestamp, int count,
      int direction) {
    return fetchHistoryImp(roomData, oldestTimeStamp, count, direction);
  }

  private Observable<List<ChatMessage>> fetchHistoryImp(RoomData roomData, long timestamp, int count,
      int direction) {
    Log.i("xgroup---", "ImComponent fetchHistory = mqtt");
    // Set when the Observable is built, not when it is subscribed, so onResume refetches even if
    // this request never ran.
    isFetchHistory = true;
    return Observable.create(new ObservableOnSubscribe<JSONObject>() {
      @Override public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
        JSONObject body = new JSONObject();
        try {
          body.put("group_id", roomData.groupId);
          body.put("direction", direction);
          body.put("timestamp", timestamp);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        emitter.onNext(body);
        emitter.onComplete();
      }
    }).flatMap(new Function<JSONObject, ObservableSource<RealRsp<ChatMsgList>>>() {
      @Override public ObservableSource<RealRsp<ChatMsgList>> apply(JSONObject jsonObject) throws Exception {
        return Speedy.get()
            .appendObservalApi(ChatRoomApi.class).fetchGroupHistory(jsonObject.toString());
      }
    }).flatMap(new Function<RealRsp<ChatMsgList>, ObservableSource<List<ChatMessage>>>() {
      @Override public ObservableSource<List<ChatMessage>> apply(RealRsp<ChatMsgList> chatMsgListRealRsp)
          throws Exception {
        // A null response, data or msg_list gives an empty list rather than an error, so
        // subscribers get onNext with no messages.
        if (chatMsgListRealRsp == null || chatMsgListRealRsp.data == null
            || chatMsgListRealRsp.data.getMsg_list() == null) {
          return Observable.just(new ArrayList<>());
        }
        final List<ChatMessage> chatMessages = new ArrayList<>();
        if (chatMsgListRealRsp.data != null && chatMsgListRealRsp.data.getMsg_list() != null) {
          chatMessages.addAll(chatMsgListRealRsp.data.parseMsg());
          // Sorted ascending by time: for times 300, 100, 200 the list becomes 100, 200, 300.
          Collections.sort(chatMessages, new Comparator<ChatMessage>() {
            @Override public int compare(ChatMessage chatMessage, ChatMessage other) {
              return Long.compare(chatMessage.time, other.time);
            }
          });
        }

        // Lowers the cursor to the smallest time in this page; this runs on the io thread because
        // observeOn(mainThread) comes later in the chain.
        for (ChatMessage msg : chatMessages) {
          markTimeStamp(msg.time);
        }

        return Observable.just(chatMessages);
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  @Override public void onPause() {
    Log.i("xgroup---", "ImComponent onPause = mqtt");
  }

  @Override public void onResume() {
    Log.i("xgroup---", "ImComponent onResume = mqtt");
    // Refetches only when history has been fetched since the last dispose, and only while
    // ChatManager has room data.
    if (!isFetchHistory) return;

    if (ChatManager.get().getRoomData() != null) {
      // Uses the private overload, so the request carries timestamp 0 and direction 2 whatever the
      // cursor holds; results go to every handler and errors are dropped.
      fetchHistory(ChatManager.get()
          .getRoomData()).subscribe(new Observer<List<ChatMessage>>() {
        @Override public void onSubscribe(Disposable disposable) {
        }

        @Override public void onNext(List<ChatMessage> chatMessages) {
          for (IMMessageHandler imMessageHandler : mEventHandlerList) {
            imMessageHandler.handleMessage(chatMessages, false, false, false);
          }
        }

        @Override public void onError(Throwable throwable) {
        }

        @Override public void onComplete() {
        }
      });
    }
  }

  @Override public boolean isLogin() {
    Log.i("xgroup---", "ImComponent isLogin = mqtt");
    return true;
  }

  @Override public void logout() {
    Log.i("xgroup---", "ImComponent logout = mqtt");
  }

  /**
   * flag and data are not used; the request takes content and content type from the ChatGroupMsg
   * built from chatMessage, and t_uid from its recipient id.
   */
  @Override public Observable<Boolean> sendMessage(final ChatMessage chatMessage, int flag, String data) {
    Log.i("xgroup---", "ImComponent sendMessage = mqtt");
    ChatGroupMsg reportChatMsg = ChatMessage.buildMsg(chatMessage);
    ChatMsgReq chatMsgReq = new ChatMsgReq();
    chatMsgReq.setContent(reportChatMsg.getContent());
    chatMsgReq.setContent_type(reportChatMsg.getContent_type());
    chatMsgReq.setConversation_type(IM_TAG_GROUP);
    chatMsgReq.setT_uid(reportChatMsg.getTo().getId());
    return Speedy.get()
        .appendObservalApi(ChatRoomApi.class)
        .sendChatMsg(JsonUtils.toJson(chatMsgReq))
        .observeOn(Schedulers.from(mExecutor))
        .subscribeOn(Schedulers.from(mExecutor))
        .flatMap(new Function<RealRsp<ChatMsgResult>, ObservableSource<Boolean>>() {
          @Override public ObservableSource<Boolean> apply(RealRsp<ChatMsgResult> chatMsgResultRealRsp)
              throws Exception {
            // Success needs code "A0000" and a returned msg. Otherwise chatMessage gets a local
            // uid and time from the clock, and the Observable errors with the server msg, or with
            // "rsp error" when that msg is empty.
            if (chatMsgResultRealRsp == null || !TextUtils.equals("A0000",
                chatMsgResultRealRsp.code) || chatMsgResultRealRsp.data == null
                || chatMsgResultRealRsp.data.getMsg() == null) {
              chatMessage.uid = System.currentTimeMillis() + "";
              chatMessage.time = System.currentTimeMillis();
              if (chatMsgResultRealRsp != null && !TextUtils.isEmpty(chatMsgResultRealRsp.msg)) {
                return Observable.error(new Throwable(chatMsgResultRealRsp.msg));
              }
              return Observable.error(new Throwable("rsp error"));
            }

            // On success the caller's chatMessage is updated in place with the server message id
            // and send time.
            chatMessage.uid = chatMsgResultRealRsp.data.getMsg().getMsg_id();
            chatMessage.time = chatMsgResultRealRsp.data.getMsg().getSend_time();

            return Observable.just(true);
          }
        });
  }

  @Override public void registerMessageHandler(IMMessageHandler handler) {
    Log.i("xgroup---", "ImComponent registerMessageHandler = mqtt");
    // contains uses equals, so registering the same handler twice keeps one entry and notifies it
    // once.
    if (!mEventHandlerList.contains(handler)) {
      mEventHandlerList.add(handler);
    }
  }

  @Override public void unregisterMessageHandler(IMMessageHandler handler) {
    Log.i("xgroup---", "ImComponent unregisterMessageHandler = mqtt");
    mEventHandlerList.remove(handler);
  }

  /**
   * Registered under IM_TAG_GROUP by subscribe and removed by dispose; messages lacking meta or
   * plain data are dropped before parsing.
   */
  MQTTCallBack mqttCallBack = new MQTTCallBack() {
    @Override public void receiveMsg(UHMessage message) {
      if (message.getMeta() == null || message.getPlain_data() == null) return;
      Log.i("xgroup---", "ImComponent receiveMsg = mqtt " + (message.getPlain_data().toString()));
      recvMsg(message);
    }

    // On MQTT connection the current room is joined again and the callback is re-registered.
    @Override public void connected() {
      updateRoomStatus();
    }
  };

  /**
   * Rejoins with isFetch false, so oldestTimeStamp survives a reconnect; the result and any error
   * are ignored.
   */
  private void updateRoomStatus() {
    RoomData roomData = ChatManager.get().getRoomData();
    if (roomData == null) return;
    subscribe(ChatManager.get().getRoomData(), 0, false).subscribe(new Observer<Boolean>() {
      @Override public void onSubscribe(Disposable disposable) {
      }

      @Override public void onNext(Boolean aBoolean) {
      }

      @Override public void onError(Throwable throwable) {
      }

      @Override public void onComplete() {
      }
    });
  }

  private Observable<List<ChatMessage>> fetchHistory(RoomData roomData) {
    return fetchHistoryImp(roomData, 0, 0, 2);
  }

  /**
   * Bound to the main looper, so ChatMessage objects posted by recvMsg reach handleMsg on the main
   * thread, one per Message.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg == null) return;
      handleMsg((ChatMessage) msg.obj);
    }
  };

  private void handleMsg(ChatMessage chatMessage) {
    // type 14 is a recall command
    if (chatMessage.type == 14) {
      handleRecall(chatMessage);
      return;
    }
    Log.e("xgroup", "meesage handle " + mEventHandlerList.size());
    for (IMMessageHandler imMessageHandler : mEventHandlerList) {
      List<ChatMessage> list = new ArrayList<>();
      if (chatMessage != null) {
        Log.e("xgroup", "meesage parse success " + chatMessage.uid + "   " + chatMessage.type);
        list.add(chatMessage);
      }
      if (!list.isEmpty()) {
        imMessageHandler.handleMessage(list, false, false, false);
      }
    }
  }

  private void handleRecall(ChatMessage chatMessage) {
    // Recalls are acted on only when the command targets the current group; the msg_id of the
    // ChatRemoveMsg parsed from chatCommandStr goes to every handler.
    if (TextUtils.equals(chatMessage.to, ChatManager.get().getCurrentGroupId())) {
      ChatRemoveMsg remove =
          JsonUtils.fromJson(chatMessage.chatCommandStr, ChatRemoveMsg.class);
      for (IMMessageHandler imMessageHandler : mEventHandlerList) {
        imMessageHandler.recallMsg(remove.getMsg_id());
      }
    }
  }

  private void recvMsg(UHMessage message) {
    // Every received payload is reported before any filtering, and with the current group id
    // rather than the payload's own.
    Map<String, Object> params = new HashMap<>();
    params.put("msg_id", message.getMsg_id());
    params.put("group_id", ChatManager.get().getCurrentGroupId());
    params.put("ts", System.currentTimeMillis());
    LogReporter.getInstance().reportEvent("mqtt_receive_msg", "", params);

    // plain_data is parsed as a JSON array of ChatGroupMsg, so one MQTT message may carry several
    // chat messages.
    List<ChatGroupMsg> chatList = gson.fromJson(message.getPlain_data(),
        new TypeToken<List<ChatGroupMsg>>() {
        }.getType());
    if (chatList == null || chatList.isEmpty()) return;

    for (ChatGroupMsg msg : chatList) {
      // A null entry is skipped, but a missing sender or recipient, or a recipient other than the
      // current group, ends processing of the whole batch.
      if (msg == null) continue;
      if (msg.getTo() == null) return;
      if (!TextUtils.equals(msg.getTo().getId(), ChatManager.get().getCurrentGroupId())) return;
      if (msg.getFrom() == null) return;
      ChatMessage chatMessage = null;
      // The MQTT data_type picks the parser; any other type leaves chatMessage null, so the entry
      // is skipped.
      String msgType = message.getData_type();
      switch (msgType) {
        case MSG_COMMAND:
          chatMessage = msg.parseMsg();
          break;
        case CMD_COMMAND:
          chatMessage = msg.parseCmd();
          // A command with type 0 or no command string stops the rest of the batch, not just this
          // entry.
          if (chatMessage.type == 0 || TextUtils.isEmpty(chatMessage.chatCommandStr)) return;
          break;
      }
      if (chatMessage == null) continue;
      Message msgData = Message.obtain();
      msgData.obj = chatMessage;
      handler.sendMessage(msgData);
    }
  }

  /**
   * Keeps the minimum and treats 0 as unset: starting from 0, times 500, 200 and 700 leave the
   * cursor at 500, then 200, then still 200.
   */
  private void markTimeStamp(long timeStamp) {
    if (oldestTimeStamp == 0 || timeStamp < oldestTimeStamp) {
      oldestTimeStamp = timeStamp;
    }
  }
}
