/*
 * Settings screen with rows for cache size, logout, the user agreement and going back. onCreate
 * registers on EventBus, creates the loading dialog and builds the presenter. The presenter's
 * constructor calls setPresenter on this activity, and only then is initView run to wire the click
 * listeners. After a successful logout the presenter posts LogoutEvent, and onBack receives it and
 * finishes the screen. The back button reuses onBack directly with a null event. The EventBus
 * registration is removed in onDestroy.
 */
package com.zalretor.android.jarvis.setting;

import com.zalretor.android.jarvis.JarvisApplication;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.act.BaseActivity;
import com.zalretor.android.jarvis.h5.NormalWebActivity;
import com.zalretor.android.jarvis.login.UserManager;
import com.zalretor.android.jarvis.login.eventbus.LogoutEvent;
import com.zalretor.android.jarvis.setting.domain.usecase.LogoutApi;
import com.zalretor.android.jarvis.setting.domain.usecase.LogoutCase;
import com.zalretor.android.jarvis.setting.domain.usecase.OpenAgreementCase;
import com.zalretor.android.jarvis.share.ShareLoading;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity<SettingContract.SettingPresenter> implements SettingContract.SettingView {

    private ShareLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_setting);
        EventBus.getDefault().register(this);
        loading = new ShareLoading();
        // setContentView must come first, because refreshCache looks up the cache text view at
        // once.
        initPresenter();
        initView();
    }

    private void initPresenter() {
        // The presenter is not kept here: its constructor assigns the inherited presenter field
        // through setPresenter, then the initial size is shown.
        new SettingPresenter(Speedy.get().appendObservalApi(LogoutApi.class)
                , this, new LogoutCase(), new OpenAgreementCase(this)).refreshCache();
    }

    /**
     * init view,visibility,text,listener etc.
     */
    @Override
    public void initView() {

        findViewById(R.id.setting_cache_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearCache();
            }
        });

        findViewById(R.id.setting_logout_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is requested only for a logged-in user, so a tap otherwise does nothing.
                if (UserManager.get().isLogin()) {
                    presenter.logout();
                }
            }
        });

        findViewById(R.id.setting_agreement_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalWebActivity.open(v.getContext(), JarvisApplication.getH5Url() + "agreement.html");
            }
        });

        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBack ignores its argument, so null is enough here.
                onBack(null);
            }
        });
    }

    @Override
    public void setPresenter(SettingContract.SettingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void refreshCache(String cacheSize) {
        TextView cacheValue = (TextView) findViewById(R.id.setting_cache_value);
        // A null or empty size leaves the current text in place.
        if (!TextUtils.isEmpty(cacheSize)) {
            cacheValue.setText(cacheSize);
        }
    }

    @Override
    public void loading(boolean show) {
        // Nothing is shown or dismissed while the activity is finishing, and
        // dismissAllowingStateLoss still works after state has been saved.
        if (loading != null && !isFinishing()) {
            if (show) {
                loading.show(getSupportFragmentManager(), "loading");
            } else {
                loading.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    /**
     * Runs on the main thread when LogoutEvent is posted, closing settings after logout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBack(LogoutEvent event) {
        finish();
    }
}
