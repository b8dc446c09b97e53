package com.lorvidor.lazymelon.chatgroup.view.groupbtoomview;

import android.view.View;

import java.util.Map;

/** A pop-up at the bottom of the chat: its type, its data, its view (null when the screen draws it), and how it closes. */
public interface IBottomPopView {
    GroupBottomViewManager.ViewType getType();

    Map<String, Object> getExtra();

    View getView();

    void init();

    void onDismiss();
}
