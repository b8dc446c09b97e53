/*
 * Shows the signed-in user's own videos in a JS-bridge web view and feeds it pages of video data.
 * The page's load-state callbacks and UserVideoClickItemEvent events from the EventBus drive
 * loadVideos, which asks the Pip client for 15 videos after lastVid and pushes each response to
 * JavaScript through callJs. Responses also build up in videos, the list handed to MyVideoActivity
 * on a click. requestedVids stops a page from being fetched twice until a login or a deletion
 * clears it.
 */
package com.lorvidor.lazymelon;

import android.os.Bundle;
import android.os.Handler;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.WebViewCleaner;
import com.lorvidor.lazymelon.eventbus.PageEvent;
import com.lorvidor.lazymelon.eventbus.UserVideoClickItemEvent;
import com.lorvidor.lazymelon.jsbridge.JsBridgeWebView;
import com.lorvidor.lazymelon.jsbridge.action.JsBridgeHandler;
import com.lorvidor.lazymelon.jsbridge.api.JsApiBridge;
import com.lorvidor.lazymelon.jsbridge.base.JsActionDispatcher;
import com.lorvidor.lazymelon.jsbridge.cache.OfflineSourceCache;
import com.lorvidor.lazymelon.network.news.MyProductionReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.JsonUtils;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserVideosActivity extends BaseActivity {

  private final int pageSize = 15;
  private List<VideoData> videos = new ArrayList<>();
  private SimpleDialog loadingDialog;
  /**
   * Null means the next request is for the first page; after each response it holds the vid of the
   * last video gathered so far.
   */
  private Long lastVid = null;

  /**
   * Shows the loading dialog only when the offline copy of the page fails to load; the web view's
   * finish, uid-invalid or load-data callbacks dismiss it.
   */
  private OfflineSourceCache.LoadCallback loadListener
      = new OfflineSourceCache.LoadCallback() {
    @Override
    public void onResult(boolean success) {
      if (!success) {
        showLoading();
      }
    }
  };

  private JsBridgeWebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStatusBarTransparent();
    overridePendingTransition(R.anim.pop_comment_anim_in, R.anim.pop_comment_anim_out);
    setContentView(R.layout.activity_user_videos);

    EventBus.getDefault().register(this);

    webView = (JsBridgeWebView) findViewById(R.id.jw_uservideo);
    initWebView();
  }

  public void initWebView() {
    StatusBarUtils.setDarkStatusBar(getWindow());
    JsActionDispatcher dispatcher = JsActionDispatcher.create(this);
    dispatcher.setActions(new ArrayList<>(Collections.singletonList(new JsBridgeHandler())));
    // Each JS message is reposted to the UI thread before dispatch and tagged with the Moment
    // login source.
    webView.attachInterface(new JsApiBridge((msg, response) -> webView.post(() ->
        dispatcher.dispatchAction((JSONObject) msg, response, EMConstant.LoginPageSource.Moment.toString(), null))), null);

    // The query template carries two %d slots, which are filled below with the status bar height
    // in dp and then the app version code, in that order.
    String url = OfflineSourceCache.getInstance()
        .resolveUrl("myVideo", "app.example/myVideo/", "?status_bar_height=%d&vapp=%d",
            loadListener);
    int statusBarHeight = DensityUtil.px2dip(this, getStatusBarHeight());
    int versionCode = MainApplication.getInstance().getVersionCode();
    webView.loadUrl(String.format(url, statusBarHeight, versionCode));
    webView.setLoadStateListener(new JsBridgeWebView.LoadStateListener() {
      @Override
      public void onLoadFinish() {
        dismissLoading();
        webView.callJs("getLoginState", new Object[]{""});
      }

      @Override
      public void onLoadStart() {
      }

      @Override
      public void onUidInvalid() {
        dismissLoading();
      }

      public void onLoadData() {
        dismissLoading();
        // Continues from the last loaded vid, so a first call with nothing loaded fetches the
        // first page.
        loadVideos(lastVid, false);
      }

      @Override
      public void onLoadError() {
      }
    });
  }


  private void showLoading() {
    loadingDialog = (SimpleDialog) SimpleDialog.newInstance()
        .setThemeRes(R.style.bar_web_dialog)
        .setLayoutRes(R.layout.view_web_progress_dialog)
        .setOutCancel(false)
        .showDialog(getSupportFragmentManager());
  }

  private void dismissLoading() {
    try {
      if (loadingDialog != null) {
        loadingDialog.dismissAllowingStateLoss();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Keys are lastVid values as strings; string concatenation turns a null lastVid into "null", so
   * the first page has a key like any other.
   */
  private ArrayList<String> requestedVids = new ArrayList<>();

  private void loadVideos(Long lastVid, boolean isDel) {
    if (lastVid == null) {
      videos.clear();
    }
    requestVideos(lastVid, isDel);
  }

  private void requestVideos(final Long lastvid, final boolean isDel) {
    // Skip pages that were already requested
    if (requestedVids.contains("" + lastvid)) {
      return;
    }
    Pip pip = MainApplication.getInstance().getPipClient();
    // The key is recorded before the request goes out, so a second call for the same page made
    // while this one is pending is skipped as well.
    requestedVids.add("" + lastvid);
    String param = JsonUtils.toJson(new MyProductionReq(pageSize, lastvid));
    pip.asyncRequest(pip.getApi().getMyProductions(param), new RspCall<RealRsp<VideoData[]>>(VideoData[].class) {

      @Override
      public void onReturn(RealRsp<VideoData[]> rsp) {
        // Responses that arrive after finish, or after onDestroy has nulled the web view, are
        // dropped.
        if (UserVideosActivity.this.isFinishing() || webView == null) {
          return;
        }
        VideoData[] data = rsp.data;
        String videosJson = JsonUtils.toJson(data);
        if (isDel) {
          webView.callJs("getDelData", new Object[]{videosJson});
        } else {
          webView.callJs("getMyVideoData", new Object[]{videosJson});
        }
        // Every returned video is stamped with the current user's is_original flag before it joins
        // the list.
        int is_original = UserInfoManager.getIsOriginal(UserVideosActivity.this);
        for (VideoData v : data) {
          v.setIs_original(is_original);
          videos.add(v);
        }
        if (videos != null && videos.size() > 0) {
          // For example, after two full pages of 15 the next load starts after the vid of the 30th
          // video.
          UserVideosActivity.this.lastVid = videos.get(videos.size() - 1).getVid();
        }
      }

      @Override
      public void onError(Throwable t) {
        // Forgetting the key on error lets the same page be requested again.
        requestedVids.remove("" + lastvid);
      }
    });

  }

  private void openMyVideos(int item) {
    // The clicked position is passed as the string second argument and the constant 3 as the last,
    // together with the gathered list.
    startMyVideoActivity("1", String.valueOf(item), videos, 3);
  }
  private void startMyVideoActivity(String from, String pagesize, List<VideoData> videoData,int item) {
    MyVideoActivity.launch(this,from,pagesize,videoData,item);
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void clickVideo(UserVideoClickItemEvent videoData) {
    switch (videoData.getType()) {
      case login:
        LoginManager2.getInstance()
            .setSource(EMConstant.LoginPageSource.Moment.toString())
            .login((LoginListener) new LoginKey() {
              @Override
              public void onLoginSuccess() {
                super.onLoginSuccess();
                // After login every page may be fetched again, so the remembered keys are cleared
                // before loading continues from lastVid.
                if (requestedVids != null) {
                  requestedVids.clear();
                }
                loadVideos(lastVid, false);
              }

            });
        break;
      case click:
        openMyVideos(videoData.position);
        break;
      case loadmore:
        loadVideos(lastVid, false);
        break;
      case finish:
        finish();
        break;
      default:
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDeleteEventMainThread(PageEvent pageEvent) {
    // After a 200 ms delay the list reloads from the first page in delete mode, so the page
    // receives it through getDelData. Clearing the keys first stops the "null" key from blocking
    // this reload.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (requestedVids != null) {
          requestedVids.clear();
        }
        loadVideos(null, true);
      }
    }, 200);
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    dismissLoading();
    if (requestedVids != null) {
      requestedVids.clear();
    }
    loadListener = null;
    WebViewCleaner.destroy(webView);
    webView = null;
    super.onDestroy();
  }
}
