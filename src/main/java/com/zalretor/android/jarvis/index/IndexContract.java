/*
 * Defines the contract between the home screen and its presenter: the view only has to take user
 * info, and the abstract presenter gives each NormalPresenter lifecycle hook an empty body, so a
 * subclass overrides only the ones it uses.
 */
package com.zalretor.android.jarvis.index;

import com.zalretor.android.jarvis.base.NormalPresenter;
import com.zalretor.android.jarvis.base.NormalView;
import com.zalretor.android.jarvis.login.domain.model.GameUserInfo;

public interface IndexContract {

  interface IndexView extends NormalView<IndexPresenter> {

    /**
     * A null argument selects the logged-out display in IndexActivity.
     */
    void refreshUserInfo(GameUserInfo userInfo);

  }


  abstract class IndexPresenter implements NormalPresenter {

    abstract void refreshUserInfo();
    abstract void openAccount();

    @Override
    public void initData() {

    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityCreated() {

    }

    @Override
    public void onDetach() {

    }
  }
}
