/*
 * Entry points for opening a group chat: a random one reported through a RandomGroupImp callback,
 * or one chosen by sources, extras and Music.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.content.Context;

import com.lorvidor.lazymelon.util.EMConstant;

import java.util.HashMap;

public interface IChatManager {

    void randomStart(Context context, String source, RandomGroupImp callback);

    void start(Context context, String source, String groupIdSource, EMConstant.GroupChatSource groupChatSource,
               HashMap<String, String> exts, Music music);
}
