package com.zalretor.live.utils;

import com.zalretor.live.network.entity.live_msg.LiveData;

/**
 * Desc : live data listener
 */

public interface LiveDataListener {
    /**
     * Receives one live message to handle.
     */
    void onLiveData(LiveData ld);
}
