package com.lorvidor.lazymelon.chat;

/** An event of the private-chat pages on the default EventBus: its action (e.g. "pay_finish") and its data. */
public class PrivateChatEvent {
    public String action;
    private String data;

    public void setData(String data) {
        this.data = data;
    }
}
