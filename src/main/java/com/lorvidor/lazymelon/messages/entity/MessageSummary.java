package com.lorvidor.lazymelon.messages.entity;

/**
 * The unread counts of the message centre (interactions: comments and likes; notices) and the newest message's tip.
 */
public class MessageSummary {

    private int interact_count;
    private int notice_count;
    private MessageTip tip;

    public int getInteractCount() {
        return interact_count;
    }

    public void setInteractCount(int count) {
        this.interact_count = count;
    }

    public int getNoticeCount() {
        return notice_count;
    }

    public void setNoticeCount(int count) {
        this.notice_count = count;
    }

    public int getTotal() {
        return interact_count + notice_count;
    }

    public MessageTip getTip() {
        return tip;
    }
}
