package com.lorvidor.lazymelon.network.user;

/**
 * Body of the "flower_week_num" MQTT message: the user's flower count of this week.
 */
public class FlowerRsp {
    private int flower_number;

    public int getFlower_number() {
        return flower_number;
    }
}
