// Stand-in for RongCloud IM's Conversation (the IM SDK, not served here): its conversation types.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        GROUP, CHATROOM
    }
}
