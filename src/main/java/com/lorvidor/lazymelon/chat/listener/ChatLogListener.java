/*
 * Single callback reporting which source caused a text/audio input switch.
 */
package com.lorvidor.lazymelon.chat.listener;

import com.lorvidor.lazymelon.util.EMConstant;

public interface ChatLogListener {
    void onInputSwitch(EMConstant.TextAudioSwitchSource source);
}
