/*
 * Describes one player: it extends Role and adds a uid, screen name, avatar, gender, city, rank
 * and coin counts. Equality and hashCode both depend only on uid, so instances with the same uid
 * count as one in sets, maps and list lookups. Sorting, by contrast, uses roomRank, which comes
 * from Role.
 */
package com.zalretor.android.lib.jarvis.api;

import com.zalretor.android.lib.jarvis.module.Role;

import java.math.BigDecimal;

public class UserBean extends Role implements Comparable<UserBean> {

    public int current_rank;
    private long uid;
    private String screen_name;
    private String avatar;
    private int gender;
    private int city;
    private String city_name;
    private String s_uid;
    private int total_coin;
    private int room_coin;

    public int getCurrent_rank() {
        return current_rank;
    }

    public void setCurrent_rank(int current_rank) {
        this.current_rank = current_rank;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Formats a count for display. Values of 0 or below give "0", and values under 10000 print
     * unchanged. Larger values are divided by 10000, rounded half-up to one decimal and given the
     * suffix 万. For example, 12345 becomes 1.2345, rounds to 1.2 and returns "1.2万". 99999 returns
     * "10.0万" because the rounding carries over.
     */
    public static String intChange2Str(int num) {
        if (num <= 0) return "0";
        if (num < 10000) {
            return num + "";
        } else {
            BigDecimal bd = new BigDecimal(num / 10000.0);
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            return bd.doubleValue() + "万";
        }
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public String getCity_name() {
        return city_name;
    }

    @Override
    public boolean equals(Object obj) {
        // Another UserBean matches on uid only. Any other object goes to the superclass equals.
        if (obj instanceof UserBean) {
            return ((UserBean) obj).uid == uid;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }

    @Override
    public int compareTo(UserBean o) {
        // Subtracts this roomRank from the other's, so a higher roomRank sorts first. Equal ranks
        // compare as 0 even when the uids differ.
        return o.roomRank - roomRank;
    }

    public String getS_uid() {
        return s_uid;
    }

    public void setS_uid(String s_uid) {
        this.s_uid = s_uid;
    }

    public int getTotal_coin() {
        return total_coin;
    }

    public void setTotal_coin(int total_coin) {
        this.total_coin = total_coin;
    }

    public int getRoom_coin() {
        return room_coin;
    }

    public void setRoom_coin(int room_coin) {
        this.room_coin = room_coin;
    }


}
