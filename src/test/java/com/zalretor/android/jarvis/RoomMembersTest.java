package com.zalretor.android.jarvis;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.zalretor.android.lib.jarvis.api.UserBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A room's member list: a quit_room message removes the player by uid, and the list sorts by score in the room. */
public class RoomMembersTest {
    private static UserBean user(long uid, int roomRank) {
        UserBean u = new UserBean();
        u.setUid(uid);
        u.roomRank = roomRank;
        return u;
    }

    @Test
    public void quitRemovesByUidAndMembersSortByRoomRank() {
        List<UserBean> members = new ArrayList<>(Arrays.asList(user(1, 0), user(2, 3), user(3, 1)));
        QuitRoomResponse quit = new Gson().fromJson(
                "{\"command\":\"room\",\"param\":\"quit_room\",\"data\":{\"room_id\":9,\"user\":{\"uid\":3,\"screen_name\":\"c\"}}}",
                QuitRoomResponse.class);
        members.remove(quit.getData().getUser());
        Collections.sort(members);
        assertEquals(2, members.size());
        assertEquals(2L, members.get(0).getUid());
        assertEquals(1L, members.get(1).getUid());
    }
}
