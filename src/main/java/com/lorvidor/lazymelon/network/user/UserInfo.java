package com.lorvidor.lazymelon.network.user;

import com.google.gson.annotations.SerializedName;

/**
 * The user's own info, as get_user_info answers it: nick name, icon, place, whether the user is an
 * original author, and the anti-addiction (teenage mode) switch.
 */
public class UserInfo {
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("icon")
    private String icon;
    @SerializedName("city")
    private String city;
    @SerializedName("province")
    private String province;
    @SerializedName("is_original")
    private int is_original;
    @SerializedName("anti_addiction")
    private int anti_addiction;

    public String getNickName() {
        return nickName;
    }

    public String getIcon() {
        return icon;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public int getIs_original() {
        return is_original;
    }

    public int getAnti_addiction() {
        return anti_addiction;
    }
}
