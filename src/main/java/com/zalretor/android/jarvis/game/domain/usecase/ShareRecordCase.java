/*
 * Holds the single PlayerInfo given at construction and returns that same reference to callers
 * such as ShareRecordPresenter.
 */
package com.zalretor.android.jarvis.game.domain.usecase;

import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;
import com.zalretor.android.jarvis.base.UseCase;

public final class ShareRecordCase extends UseCase {

    private PlayerInfo userInfo;

    public ShareRecordCase(PlayerInfo userInfo) {
        this.userInfo = userInfo;
    }

    public PlayerInfo getUserInfo() {
        return userInfo;
    }
}
