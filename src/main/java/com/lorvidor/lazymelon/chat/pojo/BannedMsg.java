/*
 * Gson-mapped holder for the is_banned flag of a chat user. The value is kept as an int, not a
 * boolean.
 */
package com.lorvidor.lazymelon.chat.pojo;

import com.google.gson.annotations.SerializedName;

public class BannedMsg {
    @SerializedName("is_banned")
    public int is_banned;

    public int getIs_banned() {
        return is_banned;
    }

    public void setIs_banned(int is_banned) {
        this.is_banned = is_banned;
    }

}
