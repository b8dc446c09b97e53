/*
 * Drives the home screen: it shows either a login prompt or the player's avatar, nickname and
 * score, and sends taps to the note, rank, account and play screens. The IndexPresenter built in
 * onCreate registers itself as this activity's presenter and pushes stored user info when logged
 * in. onStart and the login and logout EventBus events then either show the logged-out state or
 * fetch current stats from the server through refreshScorce. Actions that need an account go
 * through login, which runs its callback at once when already logged in and otherwise shows
 * LoginIndexFragment. Starting a match asks for audio and storage permissions first, then requires
 * login.
 */
package com.zalretor.android.jarvis.index;

import com.zalretor.android.jarvis.JarvisApplication;
import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;
import com.zalretor.android.jarvis.account.domain.usecase.AccountApi;
import com.zalretor.android.jarvis.act.BaseActivity;
import com.zalretor.android.jarvis.base.GlideApp;
import com.zalretor.android.jarvis.index.domain.usecase.IndexUseCase;
import com.zalretor.android.jarvis.index.domain.usecase.OpenAccountCase;
import com.zalretor.android.jarvis.login.LoginIndexFragment;
import com.zalretor.android.jarvis.login.LoginIndexPresenter;
import com.zalretor.android.jarvis.login.UserManager;
import com.zalretor.android.jarvis.login.domain.model.GameUserInfo;
import com.zalretor.android.jarvis.login.domain.usecase.LoginApi;
import com.zalretor.android.jarvis.login.domain.usecase.LoginIndexUseCase;
import com.zalretor.android.jarvis.login.eventbus.LoginEvent;
import com.zalretor.android.jarvis.login.eventbus.LogoutEvent;
import com.zalretor.android.jarvis.rank.NoteActivity;
import com.zalretor.android.jarvis.rank.RankActivity;
import com.zalretor.android.jarvis.section.room.PlayActivity;
import com.zalretor.android.jarvis.section.room.ScaleBtnRelativeLayout;
import com.zalretor.android.jarvis.utils.ToastUtil;
import com.zalretor.android.lib.jarvis.agora.LiveManager;
import com.zalretor.android.lib.jarvis.api.UserBean;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexActivity extends BaseActivity<IndexContract.IndexPresenter> implements IndexContract.IndexView {

  private View needLogin;
  private View llLogin;
  private View loginBtn;
  private View dict;
  private View billBoard;

  private ImageView userInfoIcon;
  private TextView userInfoName;
  private TextView userInfoScore;
  private View ivExit;

  /**
   * Holds the score request subscriptions so onDestroy can dispose them and no result reaches the
   * views after the activity is gone.
   */
  private final CompositeDisposable scoreDisposables = new CompositeDisposable();

  /**
   * Requested together by doMatch before a match; if the request is denied, the denied branch in
   * permission runs instead of the match.
   */
  String[] permissions = new String[]{
          Manifest.permission.RECORD_AUDIO,
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_index);
    // Registered before any event can arrive so the fetchUserInfo handlers receive login and
    // logout events; onDestroy unregisters it.
    EventBus.getDefault().register(this);
    initView();
    IndexUseCase iuc = new IndexUseCase();
    // The constructor calls setPresenter, so this also sets the activity's presenter field that
    // the click listeners and onDestroy use.
    IndexPresenter presenter = new IndexPresenter(this, iuc, new OpenAccountCase(this));
    // Only a logged-in user gets the stored info pushed to the view here; otherwise onStart shows
    // the logged-out state.
    if (UserManager.get().isLogin()) {
      presenter.refreshUserInfo();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // No stored game user means the logged-out layout; otherwise the stored uid is used to load
    // fresh stats from the server.
    if (UserManager.get().getGameUserInfo() == null) {
      refreshUserInfo(null);
    } else {
      refreshScorce();
    }
  }

  private void refreshScorce() {
    // The stats URL is built inside the Single, so a failure while reading the token or the uid is
    // delivered to onError instead of being thrown on the calling thread.
    Single.create(new SingleOnSubscribe<String>() {
      @Override
      public void subscribe(SingleEmitter<String> emitter) throws Exception {
        String url = JarvisApplication.getApiUrl() + "api/voice_warrior/user_game_stat?token="
                + TicketManager.get().fetchToken().getToken()
                + "&uid="
                + UserManager.get().getGameUserInfo().uid;
        emitter.onSuccess(url);
      }
    }).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap(new Function<String, SingleSource<PlayerInfo>>() {
              @Override
              public SingleSource<PlayerInfo> apply(String url) throws Exception {
                // The request runs on the io scheduler; the result is switched to the main thread
                // before the observer touches any view.
                return Speedy.get().appendObservalApi(AccountApi.class)
                        .fetchAccountGameInfo(url);
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<PlayerInfo>() {
              @Override
              public void onSubscribe(Disposable d) {
                scoreDisposables.add(d);
              }

              @Override
              public void onSuccess(PlayerInfo info) {
                // Maps the server's player record onto the GameUserInfo shape the view expects;
                // here it is only displayed, not stored in UserManager.
                GameUserInfo gameInfo = new GameUserInfo();
                gameInfo.uid = info.user.getUid();
                gameInfo.avatar_url = info.user.getAvatar();
                gameInfo.score = info.user.getTotal_coin();
                gameInfo.nickname = info.user.getScreen_name();
                refreshUserInfo(gameInfo);
              }

              @Override
              public void onError(Throwable e) {
              }
            });
  }

  @Override
  public void initView() {
    needLogin = findViewById(R.id.tv_index_need_login);
    llLogin = findViewById(R.id.ll_index_login);
    loginBtn = findViewById(R.id.user_info_default);
    billBoard = findViewById(R.id.index_btn_billboard_layout);
    userInfoIcon = findViewById(R.id.user_info_icon);
    userInfoName = findViewById(R.id.user_info_name);
    userInfoScore = findViewById(R.id.user_info_score);
    dict = findViewById(R.id.index_btn_dict_layout);
    ivExit = findViewById(R.id.iv_exit);
    ivExit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    dict.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The note screen needs an account, so the login flow runs first and NoteActivity opens
        // only on success.
        login(new LoginIndexPresenter.Callback() {
          @Override
          public void onSucc() {
            startActivity(new Intent(IndexActivity.this, NoteActivity.class));
          }
        });
      }
    });
    billBoard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The rank screen opens without any login check.
        startActivity(new Intent(IndexActivity.this, RankActivity.class));
      }
    });

    loginBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A logged-in user goes to the account screen; otherwise the login fragment replaces the
        // contents of login_layout_con and joins the back stack under "login", so Back removes it.
        // No callback is set on this path, and commitAllowingStateLoss lets the commit go through
        // even after the activity state is saved.
        if (UserManager.get().isLogin()) {
          presenter.openAccount();
        } else {
          LoginIndexFragment fragment = new LoginIndexFragment();
          LoginApi api = Speedy.get().appendObservalApi(LoginApi.class);
          LoginIndexUseCase liuc = new LoginIndexUseCase(fragmentManager, api);
          fragment.setPresenter(new LoginIndexPresenter(fragment, liuc));
          getSupportFragmentManager()
                  .beginTransaction()
                  .replace(R.id.login_layout_con, fragment)
                  .addToBackStack("login")
                  .commitAllowingStateLoss();
        }
      }
    });
    findViewById(R.id.user_info_default).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (UserManager.get().isLogin()) {
          presenter.openAccount();
        } else {
          LoginIndexFragment fragment = new LoginIndexFragment();
          LoginApi api = Speedy.get().appendObservalApi(LoginApi.class);
          LoginIndexUseCase liuc = new LoginIndexUseCase(fragmentManager, api);
          fragment.setPresenter(new LoginIndexPresenter(fragment, liuc));
          getSupportFragmentManager()
                  .beginTransaction()
                  .replace(R.id.login_layout_con, fragment)
                  .addToBackStack("login")
                  .commitAllowingStateLoss();
        }
      }
    });
    ScaleBtnRelativeLayout btnGo = findViewById(R.id.btn_index_go);
    btnGo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping go starts the chain of permission check, then login, then PlayActivity.
        doMatch();
      }
    });
  }

  private void doMatch() {
    // Permissions are checked before login, so a user who denies them never sees the login
    // fragment.
    permission(permissions, new Runnable() {
      @Override
      public void run() {
        login(new LoginIndexPresenter.Callback() {
          @Override
          public void onSucc() {
            onMatch();
          }
        });
      }
    });
  }

  public void onMatch() {
    startActivity(new Intent(this, PlayActivity.class));
  }

  // 请求权限
  private void permission(String[] permissionName, final Runnable runnable) {
    // Requests the given runtime permissions; the runnable runs only from the granted callback.
    AndPermission.with(this).runtime().permission(permissionName).onGranted(new Action<List<String>>() {
      @Override
      public void onAction(List<String> data) {
        runnable.run();
      }
    }).onDenied(new Action<List<String>>() {
      @Override
      public void onAction(List<String> data) {
        // On denial the LiveManager session is destroyed and a toast asks the user to turn on the
        // voice permission.
        LiveManager.getInstance().destroy();
        ToastUtil.showNormalToast("请开启语音权限");
      }
    }).start();
  }

  // 登录
  private void login(final LoginIndexPresenter.Callback callback) {

    // Already logged in: the callback runs synchronously and no fragment is shown.
    if (UserManager.get().isLogin()) {
      callback.onSucc();
      return;
    }

    LoginIndexFragment fragment = new LoginIndexFragment();
    LoginApi api = Speedy.get().appendObservalApi(LoginApi.class);
    LoginIndexUseCase liuc = new LoginIndexUseCase(fragmentManager, api);
    // The caller's callback goes to the use case rather than being run here, so on this path this
    // method never calls it itself.
    liuc.setCallback(callback);
    fragment.setPresenter(new LoginIndexPresenter(fragment, liuc));

    getSupportFragmentManager().beginTransaction().replace(R.id.login_layout_con, fragment)
            .addToBackStack("login")
            .commitAllowingStateLoss();
  }

  /**
   * Login and logout both repeat the onStart check, so the header switches between prompt and
   * profile once the event is posted; MAIN delivery keeps these view updates on the UI thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void fetchUserInfo(LoginEvent event) {
    if (UserManager.get().getGameUserInfo() == null) {
      refreshUserInfo(null);
    } else {
      refreshScorce();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void fetchUserInfo(LogoutEvent logoutEvent) {
    if (UserManager.get().getGameUserInfo() == null) {
      refreshUserInfo(null);
    } else {
      refreshScorce();
    }
  }

  @Override
  public void refreshUserInfo(GameUserInfo userInfo) {
    // Null means logged out: the profile block is hidden, the prompt is shown and the avatar is
    // reset to the default image.
    if (userInfo == null) {
      llLogin.setVisibility(View.GONE);
      needLogin.setVisibility(View.VISIBLE);
      userInfoIcon.setImageResource(R.drawable.img_avatar_bg);
    } else {
      needLogin.setVisibility(View.GONE);
      llLogin.setVisibility(View.VISIBLE);
      userInfoName.setVisibility(View.VISIBLE);
      // The numeric score is formatted through UserBean.intChange2Str before display.
      userInfoScore.setText(UserBean.intChange2Str(userInfo.score));
      userInfoName.setText(userInfo.nickname);
      refreshUserIcon(userInfo);
    }
  }

  private void refreshUserIcon(GameUserInfo userInfo) {
    // Loads the avatar at 120 by 120 with 120-pixel rounded corners; the placeholder shows the
    // default avatar until the image arrives.
    RequestOptions options = RequestOptions
            .bitmapTransform(new RoundedCorners(120))
            .override(120, 120);
    GlideApp.with(this)
            .load(userInfo.avatar_url)
            .fitCenter()
            .placeholder(R.drawable.img_avatar_bg)
            .apply(options)
            .into((ImageView) findViewById(R.id.user_info_icon));
  }

  @Override
  public void setPresenter(IndexContract.IndexPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onDestroy() {
    // Teardown runs the presenter first, then disposes pending score requests, then drops the
    // EventBus registration (guarded by isRegistered) and leaves the live session, with the base
    // class last.
    presenter.onDestroy();
    scoreDisposables.dispose();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    LiveManager.getInstance().leave();
    super.onDestroy();
  }
}
