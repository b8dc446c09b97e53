/*
 * Returns the current game user from the shared UserManager singleton; the result is null when
 * nobody is logged in.
 */
package com.zalretor.android.jarvis.index.domain.usecase;

import com.zalretor.android.jarvis.base.UseCase;
import com.zalretor.android.jarvis.login.UserManager;
import com.zalretor.android.jarvis.login.domain.model.GameUserInfo;

public class IndexUseCase extends UseCase {

    public IndexUseCase() {

    }

    public GameUserInfo fetchUserInfo(){
        return UserManager.get().getGameUserInfo();
    }
}
