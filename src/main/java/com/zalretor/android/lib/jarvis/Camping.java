/*
 * Contract that Camp implements: send a request message, enroll a role with a Cup, leave, and look
 * up an available room.
 */
package com.zalretor.android.lib.jarvis;

import android.os.Message;

import com.zalretor.android.lib.jarvis.module.Role;
import com.zalretor.android.lib.jarvis.module.RoomInfo;

public interface Camping {

    void request(Message message);
    void enroll(Role role, Cup cup);
    void flee();

    RoomInfo getAvailableRoom();

}
