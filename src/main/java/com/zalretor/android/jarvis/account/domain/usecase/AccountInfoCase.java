/*
 * Reads the cached user from UserManager and loads that user's game stats from the server. The
 * stats request is a GET built with the current token and uid in its query.
 */
package com.zalretor.android.jarvis.account.domain.usecase;

import com.zalretor.android.jarvis.JarvisApplication;
import android.support.annotation.NonNull;

import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;
import com.zalretor.android.jarvis.base.UseCase;
import com.zalretor.android.jarvis.login.UserManager;
import com.zalretor.android.jarvis.login.domain.model.GameUserInfo;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class AccountInfoCase extends UseCase {
    private AccountApi accountApi;

    public AccountInfoCase(AccountApi api) {
        this.accountApi = api;
    }

    public GameUserInfo getUserInfo() {
        return UserManager.get().getGameUserInfo();
    }

    public void fetchAccountInfo(@NonNull SingleObserver<PlayerInfo> observer) {
        // With base B, token T and uid U the request goes to B +
        // "api/voice_warrior/user_game_stat?token=T&uid=U".
        String url = JarvisApplication.getApiUrl() + "api/voice_warrior/user_game_stat?" +
                "token=" + TicketManager.get().fetchToken().getToken()
                + "&uid=" + UserManager.get().getGameUserInfo().uid;
        // The request runs on an io thread and the observer is called on the main thread, so it
        // can update views directly.
        accountApi.fetchAccountGameInfo(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }
}
