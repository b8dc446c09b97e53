package com.lorvidor.lazymelon.messages;

import com.lorvidor.lazymelon.messages.entity.MessageSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the message centre's unread counts and tells the screens (the main screen's tab, the feed's corner) when they change.
 */
public class MessageManager {

    /** updateCountByType: the interactions (comments, likes) were read. */
    public static final int TYPE_INTERACT = -1;
    /** updateCountByType: the notices were read. */
    public static final int TYPE_NOTICE = -2;

    private static final MessageManager instance = new MessageManager();

    private final List<NewMessageListener> listeners = new ArrayList<>();

    private NewMessageListener listener;

    private MessageSummary summary = new MessageSummary();

    public static MessageManager getInstance() {
        return instance;
    }

    /** The main screen's listener; one at a time. */
    public void setListener(NewMessageListener listener) {
        this.listener = listener;
    }

    public void addListener(NewMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes a listener added before; null removes the main screen's one. */
    public void removeListener(NewMessageListener listener) {
        if (listener == null) {
            this.listener = null;
        } else {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public MessageSummary getSummary() {
        return summary;
    }

    public int getUnreadCount() {
        return summary.getTotal();
    }

    /** A new summary from the server: counts and, when it has one, the newest message's tip. */
    public void setSummary(MessageSummary summary) {
        if (summary == null) {
            return;
        }
        this.summary = summary;
        notifyCount();
        if (summary.getTip() != null) {
            for (NewMessageListener l : allListeners()) {
                l.showMessageTip(summary.getTip());
            }
        }
    }

    public void updateSummary(MessageSummary summary) {
        setSummary(summary);
    }

    /** A kind of message was read: its count goes to zero. */
    public void updateCountByType(int type) {
        if (type == TYPE_INTERACT) {
            summary.setInteractCount(0);
        } else if (type == TYPE_NOTICE) {
            summary.setNoticeCount(0);
        }
        notifyCount();
    }

    private void notifyCount() {
        for (NewMessageListener l : allListeners()) {
            l.updateMessageNum(summary.getTotal());
        }
    }

    private List<NewMessageListener> allListeners() {
        List<NewMessageListener> all = new ArrayList<>(listeners);
        if (listener != null) {
            all.add(listener);
        }
        return all;
    }
}
