/*
 * Shows the signed-in player's account screen: avatar and nickname from the locally held user,
 * plus answer count, correct count and rank fetched from the server. onCreate registers on the
 * EventBus, builds the presenter, then wires the buttons and asks the presenter to fill both
 * sections. The presenter answers through refreshUserInfo and refreshGameInfo. A LogoutEvent
 * posted on the bus closes the screen, and onDestroy unregisters from the bus.
 */
package com.zalretor.android.jarvis.account;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;
import com.zalretor.android.jarvis.account.domain.usecase.AccountApi;
import com.zalretor.android.jarvis.account.domain.usecase.AccountInfoCase;
import com.zalretor.android.jarvis.account.domain.usecase.OpenFeedbackCase;
import com.zalretor.android.jarvis.account.domain.usecase.OpenSettingCase;
import com.zalretor.android.jarvis.act.BaseActivity;
import com.zalretor.android.jarvis.base.GlideApp;
import com.zalretor.android.jarvis.login.domain.model.GameUserInfo;
import com.zalretor.android.jarvis.login.eventbus.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseActivity<AccountContract.AccountPresenter>
        implements AccountContract.AccountView {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        EventBus.getDefault().register(this);

        // Must run before initView, because initView uses presenter, which is only assigned when
        // the AccountPresenter constructor calls back setPresenter.
        initPresenter();
        initView();
    }

    private void initPresenter() {
        AccountApi api = Speedy.get().appendObservalApi(AccountApi.class);
        // The new presenter is not kept here; its constructor hands itself to setPresenter, which
        // stores it in the inherited field.
        new AccountPresenter(this, new OpenFeedbackCase(this), new OpenSettingCase(this), new AccountInfoCase(api));
    }

    @Override public void initView() {
        findViewById(R.id.account_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.account_setting).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.openSetting();
            }
        });
        findViewById(R.id.account_open_feedback).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.openFeedback();
            }
        });

        // The user section is filled at once from local data, while the stats arrive later through
        // refreshGameInfo after the network call succeeds.
        presenter.refreshUserInfo();
        presenter.fetchAccountInfo();
    }

    @Override public void refreshUserInfo(GameUserInfo userInfo) {
        ImageView ivAvatar = findViewById(R.id.account_user_icon);
        // The avatar is loaded at 120 by 120 pixels with a 120-pixel corner radius, and the
        // placeholder shows until the image arrives.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(120)).override(120, 120);
        GlideApp.with(this).load(userInfo.avatar_url).fitCenter()
                .placeholder(R.drawable.img_avatar_bg)
                .apply(requestOptions)
                .into(ivAvatar);
        ((TextView) findViewById(R.id.account_user_name)).setText(userInfo.nickname);
    }

    @Override public void refreshGameInfo(PlayerInfo playerInfo) {
        TextView answerCountView = findViewById(R.id.account_score_1_value);
        TextView rightCountView = findViewById(R.id.account_score_2_value);
        TextView rankView = findViewById(R.id.account_score_3_value);
        answerCountView.setText(String.valueOf(playerInfo.user_stat.answer_cnt));
        rightCountView.setText(String.valueOf(playerInfo.user_stat.right_cnt));

        // For a rank of 35 the text is "35%的玩家"; the span starts at index 2, the length of "35",
        // so only the suffix is drawn at 14 dip and the number keeps the view's own size.
        String text = playerInfo.user_stat.rank + "%的玩家";
        Spannable value = new SpannableString(text);
        value.setSpan(new AbsoluteSizeSpan(14, true),
                String.valueOf(playerInfo.user_stat.rank).length(),
                text.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        rankView.setText(value);
    }

    @Override public void setPresenter(AccountContract.AccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override protected void onDestroy() {
        // The guard keeps unregister from running for a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * MAIN delivery lets finish run on the UI thread whatever thread posted the logout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBack(LogoutEvent event) {
        finish();
    }
}
