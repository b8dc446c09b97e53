package com.zalretor.android.lib.core.base.param;

/**
 * The answer of ChatRoomApi.getNearbyUser (api/chatroom/nearby_user/); no screen of this version
 * reads it, so it holds no fields.
 */
public class NearByData {
}
