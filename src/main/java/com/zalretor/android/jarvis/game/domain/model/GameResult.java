/*
 * Gson model of a room's result: the JSON keys room_id and user_data fill the room id and the
 * player array.
 */
package com.zalretor.android.jarvis.game.domain.model;

import com.google.gson.annotations.SerializedName;
import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;

public class GameResult {

    @SerializedName("room_id")
    public long room_id;
    @SerializedName("user_data")
    public PlayerInfo[] userInfos;
}
