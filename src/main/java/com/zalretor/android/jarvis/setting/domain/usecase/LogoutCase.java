/*
 * Gives the logout flow the current game user's uid as a string, and clears that stored game user
 * info after a successful logout.
 */
package com.zalretor.android.jarvis.setting.domain.usecase;

import com.zalretor.android.jarvis.base.UseCase;
import com.zalretor.android.jarvis.login.UserManager;

public final class LogoutCase extends UseCase {

    public String getUid() {
        return String.valueOf(UserManager.get().getGameUserInfo().uid);
    }

    public void clearUserInfo() {
        UserManager.get().clearGameUserInfo();
    }
}
