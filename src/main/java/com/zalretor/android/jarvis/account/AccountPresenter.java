/*
 * Passes the account screen's actions to three use cases and pushes their results back to the
 * view. User info comes back synchronously, stats come back through a SingleObserver, and the two
 * open actions just start other screens.
 */
package com.zalretor.android.jarvis.account;

import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;
import com.zalretor.android.jarvis.account.domain.usecase.AccountInfoCase;
import com.zalretor.android.jarvis.account.domain.usecase.OpenFeedbackCase;
import com.zalretor.android.jarvis.account.domain.usecase.OpenSettingCase;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

final class AccountPresenter extends AccountContract.AccountPresenter {
    private AccountContract.AccountView accountView;
    private OpenFeedbackCase feedbackCase;
    private OpenSettingCase settingCase;
    private AccountInfoCase accountInfoCase;

    AccountPresenter(AccountContract.AccountView view
            , OpenFeedbackCase feedbackCase
            , OpenSettingCase settingCase
            , AccountInfoCase accountInfoCase) {
        this.accountView = view;
        this.feedbackCase = feedbackCase;
        this.settingCase = settingCase;
        this.accountInfoCase = accountInfoCase;
        // Registering with the view here is what gives the activity its presenter, so the view
        // needs no other setup step.
        this.accountView.setPresenter(this);
    }

    @Override void refreshUserInfo() {
        // Synchronous: the use case reads the cached user, so the view updates within this call.
        accountView.refreshUserInfo(accountInfoCase.getUserInfo());
    }

    @Override void fetchAccountInfo() {
        // Only success reaches the view; on error nothing is shown and the score views keep
        // whatever the layout set.
        accountInfoCase.fetchAccountInfo(new SingleObserver<PlayerInfo>() {
            @Override public void onSubscribe(Disposable d) {}

            @Override public void onSuccess(PlayerInfo playerInfo) {
                accountView.refreshGameInfo(playerInfo);
            }

            @Override public void onError(Throwable e) {}
        });
    }

    @Override void openSetting() {
        settingCase.openSetting();
    }

    @Override void openFeedback() {
        feedbackCase.openFeedback();
    }
}
