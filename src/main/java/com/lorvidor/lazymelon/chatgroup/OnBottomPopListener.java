package com.lorvidor.lazymelon.chatgroup;

import com.lorvidor.lazymelon.chatgroup.view.groupbtoomview.GroupBottomViewManager;

/** Told when a pop-up view at the bottom of the chat closes. */
public interface OnBottomPopListener {
    void onEditUserInfoPopDismiss(String url);

    void onBottomViewDismiss(GroupBottomViewManager.ViewType type);
}
