/*
 * Fetches a campaign message from ClipCampaignLoader on an IO thread and, back on the main thread,
 * shows a group chat dialog picked by the message type. The check is skipped unless
 * ClientConfig.getSquareChatTabEnable() returns exactly 1. The live subscription is kept in
 * disposable. A new subscription releases the one before it, and closing either share dialog
 * releases it too, so later messages from that stream are not delivered. Dialogs are built with
 * the context from StartupPopManager and shown in the FragmentManager passed to the constructor.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.support.v4.app.FragmentManager;

import com.lorvidor.lazymelon.chatgroup.view.EnterChatGroupActivityDialog;
import com.lorvidor.lazymelon.chatgroup.view.EnterShareAudioChatGroupDialog;
import com.lorvidor.lazymelon.chatgroup.view.EnterShareChatGroupDialog;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.push2.ClipCampaignLoader;
import com.lorvidor.lazymelon.groupchat.model.BaseMessage;
import com.lorvidor.lazymelon.groupchat.model.GroupDetail;
import com.lorvidor.lazymelon.groupchat.model.GroupInviteMessage;
import com.lorvidor.lazymelon.uikit.startup.StartupPopManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ChatGroupDialogManager {
    FragmentManager fragmentManager;
    Disposable disposable;

    public ChatGroupDialogManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void checkChatGroupDialog() {
        if (ClientConfig.getSquareChatTabEnable() != 1) {
            return;
        }
        ClipCampaignLoader.getInstance().fetchClipCampaign()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseMessage>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The previous subscription is released first, so repeated checks keep
                        // only the newest stream alive.
                        doDispose();
                        disposable = d;
                    }

                    @Override
                    public void onNext(BaseMessage baseMessage) {
                        if (baseMessage == null) {
                            return;
                        }

                        // Type 1 shows the invite dialog and then goes on to the share check, type
                        // 2 goes straight to the share check, and any other type shows nothing.
                        switch (baseMessage.getType()) {
                            case 1:
                                // A type 1 message must be a GroupInviteMessage or this cast
                                // throws. The dialog's close callback is empty, so this dialog
                                // leaves the subscription open.
                                new EnterChatGroupActivityDialog(StartupPopManager.getInstance().getContext())
                                        .showDialog(fragmentManager, ((GroupInviteMessage) baseMessage), () -> {
                                        });
                                // no break: falls through to the share check below
                            case 2:
                                if (baseMessage instanceof GroupDetail) {
                                    GroupDetail entity = (GroupDetail) baseMessage;
                                    // A GroupDetail without msgInfo gets the plain share dialog,
                                    // and one with msgInfo gets the audio share dialog. Closing
                                    // either one disposes the subscription.
                                    if (entity.getMsgInfo() == null) {
                                        new EnterShareChatGroupDialog(StartupPopManager.getInstance().getContext())
                                                .showDialog(fragmentManager, entity, () -> doDispose());
                                    } else {
                                        new EnterShareAudioChatGroupDialog(StartupPopManager.getInstance().getContext())
                                                .showDialog(fragmentManager, entity, () -> doDispose());
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // A failed fetch is dropped without showing anything, and the stored
                    // disposable stays until the next doDispose.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * The reference is cleared only when a live subscription is disposed, so a second call does
     * nothing.
     */
    final void doDispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }
}
