/*
 * Contract the group chat screen offers its helpers: access to its chat view, activity,
 * ChatGroupFragment and bottom pop listener, plus handling of replies, text sends, resends and
 * bottom view dismissal. It also covers visibility and enablement switches, welcome and flower
 * display, and addDisposable for collecting Rx subscriptions.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.view.View;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.view.groupbtoomview.GroupBottomViewManager;
import com.lorvidor.lazymelon.uikit.app.BaseMVPActivity;

import io.reactivex.disposables.Disposable;

public interface IChatGroupBusiness {

    void readReply(ChatMessage msg);

    boolean checkBanned();

    void setLyricBgVisibility(int visibility);

    void onLogin();

    void setPanelContainerVisibility(int visibility);

    View getChatView();

    BaseMVPActivity getChatGroupActivity();

    ChatGroupFragment getChatGroupFuncFragment();

    OnBottomPopListener getOnBottomPopListener();

    void onBottomViewDismiss(GroupBottomViewManager.ViewType viewType);

    void onTextSend(String text, String primaryKey);

    void notifyRecentReplyList();

    void onMessageResend(ChatMessage item);

    void addDisposable(Disposable subscribe);

    void showRecentFlowerAnimator();

    void displayWelcomeLayout(String avatar, String name, String uid, String welcomeMsg, boolean isSelf);

    void setChatInputViewEnable(boolean enable, int type);
}
