/*
 * Adds a presenter, a page-loading dialog and subscription cleanup to BaseActivity. onCreate makes
 * the status bar transparent, then creates the disposable manager and calls createPresenter, which
 * returns null by default. onDestroy detaches the presenter and disposes the subscriptions added
 * through addDisposable.
 */
package com.lorvidor.lazymelon.uikit.app;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.zalretor.android.jarvis.R;

import io.reactivex.disposables.Disposable;

public class BaseMVPActivity<T extends BasePresenter> extends BaseActivity {

  public T mPresenter;
  protected SimpleDialog loading;
  private DisposableManager mDisposableManager;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must follow super.onCreate, which assigns the status bar helper used here.
    setStatusBarTransparent();
    mDisposableManager = new DisposableManager();
    mPresenter = createPresenter();
  }

  protected void showDialog() {
    showDialog(true, false);
  }

  protected void showDialog(boolean cancelable, boolean touchOutSide) {
    // Each call shows a new dialog and replaces the reference, so dismissDialog reaches only the
    // latest one.
    loading = (SimpleDialog) SimpleDialog.newInstance()
        .setThemeRes(R.style.Theme_Dialog_WebLoading)
        .setLayoutRes(R.layout.dialog_page_loading)
        .setDimAmount(0f)
        .setOutCancel(touchOutSide)
        .showDialog(getSupportFragmentManager());
    loading.setCancelable(cancelable);
  }

  protected void dismissDialog() {
    try {
      if (loading != null && loading.getDialog() != null) {
        loading.dismissAllowingStateLoss();
      }
    } catch (Exception e) {

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mPresenter != null) {
      mPresenter.detachView();
    }

    mDisposableManager.dispose();
  }

  public void addDisposable(Disposable disposable) {
    mDisposableManager.add(disposable);
  }

  protected T createPresenter() {
    return null;
  }
}
