/*
 * Connects the home view to its use cases: refreshUserInfo reads the user from IndexUseCase and
 * passes it straight to the view, and openAccount hands off to OpenAccountCase. Beyond these three
 * references the presenter keeps no state of its own.
 */
package com.zalretor.android.jarvis.index;

import android.support.annotation.NonNull;

import com.zalretor.android.jarvis.index.domain.usecase.IndexUseCase;
import com.zalretor.android.jarvis.index.domain.usecase.OpenAccountCase;
import com.zalretor.android.jarvis.login.domain.model.GameUserInfo;

public final class IndexPresenter extends IndexContract.IndexPresenter {

  private IndexContract.IndexView indexView;
  private IndexUseCase indexUseCase;
  private OpenAccountCase openAccountCase;

  public IndexPresenter(@NonNull IndexContract.IndexView indexView,
                        @NonNull IndexUseCase indexUseCase,
                        @NonNull OpenAccountCase openAccountCase) {
    this.indexView = indexView;
    this.indexUseCase = indexUseCase;
    this.openAccountCase = openAccountCase;
    // Registers itself with the view during construction, so creating the presenter is all the
    // wiring the view needs.
    this.indexView.setPresenter(this);
  }

  @Override
  void refreshUserInfo() {
    // The view treats a null result as the logged-out state.
    GameUserInfo gameUserInfo = indexUseCase.fetchUserInfo();
    indexView.refreshUserInfo(gameUserInfo);
  }

  @Override
  void openAccount() {
    openAccountCase.openAccount();
  }

  @Override
  public void onResume() {
    // Fetches the stored user so the view matches the current login state.
    refreshUserInfo();
  }
}
