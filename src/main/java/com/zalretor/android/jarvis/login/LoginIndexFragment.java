/*
 * Login choice screen. initView wires the buttons: phone login, WeChat login, the close icon, a
 * tap on the background, and the agreement link. Each action calls the presenter or closes the
 * screen. closeSelf does not finish anything itself. It calls the host activity's onBackPressed,
 * so the back stack decides what closing means. The presenter reaches this view through
 * setPresenter, which the presenter's constructor calls.
 */
package com.zalretor.android.jarvis.login;

import android.view.View;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.base.NormalFragment;
import com.zalretor.android.jarvis.index.AgreementActivity;

/**
 * Login index ui
 */
public final class LoginIndexFragment extends NormalFragment<LoginContract.IndexPresenter> implements LoginContract.IndexView {

    @Override
    protected int provideContentViewId() {
        return R.layout.fgm_login_index;
    }

    @Override
    public void initView() {

        // rootView is filled by NormalFragment from provideContentViewId's layout before initView
        // runs, so these lookups depend on that layout's ids.
        View phoneBtn = rootView.findViewById(R.id.login_index_phone_btn_);
        View wxChatBtn = rootView.findViewById(R.id.login_index_wxchat_btn_);

        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index screen is popped before the presenter shows the phone fragment, so the
                // phone screen replaces it rather than stacking on it.
                closeSelf();
                presenter.phoneLogin();
            }
        });
        wxChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen stays open here because LoginIndexPresenter closes it only after the
                // server accepts the WeChat code.
                presenter.wxChatLogin();
            }
        });
        rootView.findViewById(R.id.login_index_close_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelf();
            }
        });
        // A tap on the background area closes the screen like the close icon does.
        rootView.findViewById(R.id.index_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelf();
            }
        });
        // The empty listener makes login_layout clickable, so taps inside the panel are consumed
        // there instead of reaching an enclosing view such as the background that closes the
        // screen.
        rootView.findViewById(R.id.login_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rootView.findViewById(R.id.login_tip1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementActivity.start(rootView.getContext());
            }
        });
    }

    @Override
    public void setPresenter(LoginContract.IndexPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void closeSelf() {

        // getActivity is null once the fragment is detached, so the check avoids a
        // NullPointerException on late clicks.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
