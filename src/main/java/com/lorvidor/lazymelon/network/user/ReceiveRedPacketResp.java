package com.lorvidor.lazymelon.network.user;

/**
 * Answer of the red packet receive request: whether it was received, whether the user is an old
 * user (who cannot receive it), and the user's flower count.
 */
public class ReceiveRedPacketResp {
    private boolean is_receive_success;
    private boolean is_old_user;
    private int flower_num;

    public boolean isIs_receive_success() {
        return is_receive_success;
    }

    public boolean isIs_old_user() {
        return is_old_user;
    }

    public int getFlower_num() {
        return flower_num;
    }
}
