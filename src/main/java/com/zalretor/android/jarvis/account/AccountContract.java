/*
 * Ties the account screen's view, which receives user and stats data, to its presenter, which
 * exposes the screen's four actions.
 */
package com.zalretor.android.jarvis.account;

import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;
import com.zalretor.android.jarvis.base.NormalPresenter;
import com.zalretor.android.jarvis.base.NormalView;
import com.zalretor.android.jarvis.login.domain.model.GameUserInfo;

public interface AccountContract {
    interface AccountView extends NormalView<AccountPresenter> {
        void refreshUserInfo(GameUserInfo userInfo);
        void refreshGameInfo(PlayerInfo playerInfo);
    }

    /**
     * The four actions are package-private, so only code in this package can call them; every
     * lifecycle hook from NormalPresenter is an empty default.
     */
    abstract class AccountPresenter implements NormalPresenter {
        abstract void refreshUserInfo();
        abstract void fetchAccountInfo();
        abstract void openSetting();
        abstract void openFeedback();

        @Override public void initData() {}

        @Override public void onActivityCreated() {}

        @Override public void onAttach() {}

        @Override public void onDestroy() {}

        @Override public void onDetach() {}

        @Override public void onPause() {}

        @Override public void onResume() {}
    }
}
