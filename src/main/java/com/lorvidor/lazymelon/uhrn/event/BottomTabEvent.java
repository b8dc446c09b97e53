package com.lorvidor.lazymelon.uhrn.event;

/**
 * Posted on the EventBus when the main screen selects a bottom tab, with the tab's index.
 */
public class BottomTabEvent {

    public final int tabType;

    public BottomTabEvent(int tabType) {
        this.tabType = tabType;
    }
}
