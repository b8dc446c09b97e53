/*
 * Web screen built on BaseWebActivity. For a logged-in user it loads the gcFlower page with the
 * status bar height in dp, the user id and the app version code as query values; otherwise it
 * closes. The page's finish gesture from TouchWebview steps back through web history before
 * closing the activity.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.content.Context;
import android.content.Intent;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.base.BaseWebActivity;
import com.lorvidor.lazymelon.utilView.TouchWebview;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.base.LoginKey;

public class FlowerActivity extends BaseWebActivity {

  private TouchWebview mWebView;

  public static void start(Context context) {
    Intent i = new Intent(context, FlowerActivity.class);
    // NEW_TASK lets callers start it from a non-activity Context.
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(i);
  }

  @Override
  protected int getContentView() {
    return R.layout.activity_flower_web;
  }

  @Override
  protected LoginKey initLoginCallback() {
    return null;
  }

  @Override
  protected String initLoginFrom() {
    return null;
  }

  @Override
  protected void loadPageStart() {

  }

  @Override
  protected void userLogined() {

  }

  @Override
  protected void userUnLogin() {

  }

  @Override
  protected void loadDataError() {

  }

  @Override
  public int getCommonAudioResId() {
    return 0;
  }

  @Override
  protected void initData() {
    if (!UserInfoManager.isLogin(this)) {
      finish();
      return;
    }
    mWebView = (TouchWebview) findViewById(R.id.comment_web);
    // The first %d takes the status bar height converted from px to dp, %s the user id parsed to
    // long, and the last %d the version code; a non-numeric user id makes parseLong throw
    // NumberFormatException.
    mWebView.loadUrl(String.format(getWebUrl("gcFlower", "h5.example/gcFlower/",
            "?status_bar_height=%d&uid=%s&vapp=%d"),
        DensityUtil.pxToDp(this, getStatusBarHeight()),
        Long.parseLong(UserInfoManager.getUserId(this)),
        MainApplication.getInstance().getVersionCode()));
    mWebView.setTouch(new TouchWebview.TouchListener() {
      @Override
      public void finishPage() {
        // Goes back one page while the web view has history; only on its first page does the
        // gesture close the screen.
        if (mWebView.canGoBack()) {
          mWebView.goBack();
        } else {
          finish();
        }
      }
    });
  }

  @Override
  protected JsActionHandler initSelfAction() {
    return null;
  }
}
