package com.zalretor.android.lib.core.base.param;

import java.io.Serializable;

/**
 * The answer of api/chatroom/nearby_user/ (ChatRoomApi.getNearbyUser); no caller reads a field of it.
 */
public class NearByData implements Serializable {
}
