/*
 * Holds a player's game profile and counters as returned by fetchGameUserInfo, with Gson mapping
 * each JSON key to a field. Strings start empty and numbers start at zero, so keys missing from
 * the response keep those values instead of becoming null.
 */
package com.zalretor.android.jarvis.login.domain.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so an instance can be stored or passed whole; the first four fields repeat the
 * same JSON keys as UserInfo.
 */
public class GameUserInfo implements Serializable {

    /**
     * username
     */
    @SerializedName("username")
    public String userName = "";
    /**
     * nickname
     */
    @SerializedName("nickname")
    public String nickname = "";
    /**
     * avatar_url
     */
    @SerializedName("avatar_url")
    public String avatar_url = "";
    /**
     * uid
     */
    @SerializedName("uid")
    public long uid = 0;
    /**
     * 回合数
     */
    @SerializedName("round_count")
    public int round_count = 0;
    /**
     * 回答数
     */
    @SerializedName("respond_count")
    public int respond_count = 0;
    /**
     * 积分
     */
    @SerializedName("score")
    public int score = 0;
    /**
     * 正确数
     */
    @SerializedName("correct_count")
    public int correct_count;
}
