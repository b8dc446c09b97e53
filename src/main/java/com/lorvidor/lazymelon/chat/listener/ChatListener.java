/*
 * Callbacks a chat input area raises toward its host: login steps, recording, text send, a
 * finished recording with duration and file, input-mode switches, keyboard and video-voice
 * changes, and a banned check.
 */
package com.lorvidor.lazymelon.chat.listener;

import com.lorvidor.lazymelon.util.EMConstant;

public interface ChatListener {
    //开始登陆
    void onStartLogin();

    //登陆
    void onLogin();

    //录制音频
    void onAudioRecording();

    //发送文本消息
    void onTextSend(String content);

    //发送语音消息
    void onWishAudioRecordFinish(int time, String filePath, String filename);

    //语音按钮切换
    void onInputChange(EMConstant.TextAudioSwitchSource source);

    //返回是否禁止发言 true禁言 false允许发言
    boolean checkBanned();

    void onVideoVoiceChangeEvent(boolean isVideoOpen);

    void onKeyboardChange(int visibility);

}
