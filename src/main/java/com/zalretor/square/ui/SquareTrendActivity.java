/*
 * Routed at /square/trend, this activity hosts one SquareTrendFragment in R.id.content, gives it
 * first claim on the back key, and clears the MediaControl callback on destroy.
 */
package com.zalretor.square.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvidor.lazymelon.uikit.app.BaseMVPActivity;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.jarvis.R;
import com.zalretor.audiorecord.MediaControl;

@Route(path = "/square/trend")
public class SquareTrendActivity extends BaseMVPActivity<BasePresenter> {

  private SquareTrendFragment fragment;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_square_trend);
    setStatusBarTransparent(true);
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    fragment = new SquareTrendFragment();
    ft.replace(R.id.content,fragment);
    // Does not throw if the activity state has already been saved.
    ft.commitAllowingStateLoss();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is consumed when the fragment reports that it handled it.
    if (keyCode == KeyEvent.KEYCODE_BACK && fragment.handleBackPressed()) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    MediaControl.getInstance().setCallBListen(null);
  }
}
