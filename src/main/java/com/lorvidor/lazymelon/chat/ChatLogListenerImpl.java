/*
 * Implements ChatLogListener by wrapping the switch source in a TextAudioSwitch event and handing
 * it to the shared EventLogger; nothing is kept between calls.
 */
package com.lorvidor.lazymelon.chat;

import com.lorvidor.lazymelon.chat.listener.ChatLogListener;
import com.lorvidor.lazymelon.param.log.TextAudioSwitch;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;

/**
 * 聊天：输入方式（文本/语音）切换时上报日志
 */

public class ChatLogListenerImpl implements ChatLogListener {
  @Override
  public void onInputSwitch(EMConstant.TextAudioSwitchSource source) {
    TextAudioSwitch textAudioSwitch = new TextAudioSwitch(source);
    EventLogger.getInstance().logEvent(textAudioSwitch);
  }
}
