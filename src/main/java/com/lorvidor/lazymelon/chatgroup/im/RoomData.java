package com.lorvidor.lazymelon.chatgroup.im;

import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.util.EMConstant;

/** The group a user is joining: its id, its info and where the join came from. */
public class RoomData {
    public final String groupId;
    public final ChatGroup.GroupInfosBean chatGroup;
    public final EMConstant.GroupJoinSource source;

    public RoomData(String groupId, ChatGroup.GroupInfosBean chatGroup, EMConstant.GroupJoinSource source) {
        this.groupId = groupId;
        this.chatGroup = chatGroup;
        this.source = source;
    }
}
