package com.zalretor.live.network.entity.user;

public class UserActionRequest {

    public enum ActionType {
        share_room, follow_anchor
    }

    private String action_type;
    private long action_value;

    public UserActionRequest(ActionType actionType, long actionValue) {
        this.action_type = actionType.toString();
        this.action_value = actionValue;
    }

    public String getAction_type() {
        return action_type;
    }

    public long getAction_value() {
        return action_value;
    }
}
