/*
 * Contract for a chat backend typed by member M, room S and message MESSAGE. Setup, room join and
 * leave, history and sending return RxJava Observables, while lifecycle, login state and handler
 * registration are synchronous.
 */
package com.lorvidor.lazymelon.chatgroup.im;

import com.lorvidor.lazymelon.chatgroup.IMMessageHandler;

import io.reactivex.Observable;

import java.util.List;

public interface IMComponent<M, S, MESSAGE> {
  Observable<Boolean> init();

  Observable<Boolean> login(M member);

  // 加入聊天室
  Observable<Boolean> subscribe(S room, int status);

  Observable<Boolean> dispose(S room);

  // 拉历史消息
  Observable<List<MESSAGE>> fetchHistory(S room, long seq, int limit, int direction);

  void onPause();

  void onResume();

  boolean isLogin();

  void logout();

  Observable<Boolean> sendMessage(MESSAGE message, int type, String extra);

  void registerMessageHandler(IMMessageHandler handler);

  void unregisterMessageHandler(IMMessageHandler handler);
}
