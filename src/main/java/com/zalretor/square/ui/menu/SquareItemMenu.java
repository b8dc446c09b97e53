/*
 * Popup menu for a feed post that offers follow or unfollow, report and delete, and forwards each
 * choice to a SquareMenuPresenter. The presenter sets followed and uid through the chained setters
 * before showing it. onContentCreated reads those values to choose between the follow and unfollow
 * rows and between the other-actions layout and the delete row. Following needs a login and, when
 * required, a bound phone; the LoginKey callback only shows toasts once that flow ends.
 */
package com.zalretor.square.ui.menu;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.widget.BasePopup;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.LoginManager;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

public class SquareItemMenu extends BasePopup implements View.OnClickListener {

    private boolean followed;
    private long uid;

    private View followView;
    private View unfollowView;
    private View dimView;
    private SquareMenuPresenter listener;

    /**
     * Used by both the bind-phone and the login-dialog flows. Both toasts read followView's
     * context, which exists because those flows start only from a click on the built menu.
     */
    LoginKey loginCallback = new LoginKey() {
        @Override
        public void onLoginSuccess() {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                Toaster.show(followView.getContext().getResources().getString(R.string.login_not_bind));
            }
        }

        @Override
        public void onLoginBindSkip() {
            showNotBindToast();
        }

        private void showNotBindToast() {
            Toaster.show(followView.getContext().getResources().getString(R.string.logined_not_bind));
        }
    };
    private LinearLayout otherLayout;
    private View deleteView;

    public SquareItemMenu(Activity activity) {
        super(activity);
    }

    public void setListener(SquareMenuPresenter listener) {
        this.listener = listener;
    }

    @Override
    protected void onContentCreated(View contentView) {
        followView = contentView.findViewById(R.id.follow);
        followView.setOnClickListener(this);
        unfollowView = contentView.findViewById(R.id.unfollow);
        unfollowView.setOnClickListener(this);

        contentView.findViewById(R.id.report).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        otherLayout = (LinearLayout) contentView.findViewById(R.id.ll_other);
        deleteView = contentView.findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);

        dimView = contentView.findViewById(R.id.dim);
        dimView.setOnClickListener(this);
        followView.setVisibility(followed ? View.GONE : View.VISIBLE);
        unfollowView.setVisibility(followed ? View.VISIBLE : View.GONE);

        // The post's uid is compared as text with the logged-in user id. A match means the user's
        // own post, so the other-actions layout is hidden and the delete row is shown.
        if(TextUtils.equals(String.valueOf(uid), UserInfoManager.getUserId(activity))){
            otherLayout.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
        }else {
            otherLayout.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.GONE);
        }
    }

    /**
     * Package-private and returning this so the presenter can chain setFollowed(...).setUid(...)
     * before show().
     */
    SquareItemMenu setFollowed(boolean followed) {
        this.followed = followed;
        return this;
    }

    SquareItemMenu setUid(long uid) {
        this.uid = uid;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.follow) {
            // Only following is gated by login. Unfollow, report and delete go straight to the
            // presenter, which must already have been set through setListener.
            if (!requestLoginIfNeeded()) listener.follow(uid, true);
        } else if (v.getId() == R.id.unfollow) {
            listener.follow(uid, false);
        } else if (v.getId() == R.id.report) {
            listener.reportPost();
        } else if (v.getId() == R.id.tv_delete) {
            listener.deletePost();
        }
        // Every click dismisses, including cancel and dim; a login or bind flow started by
        // requestLoginIfNeeded goes on after the popup closes.
        dismiss();
    }

    // Returns true when the user still has to log in or bind a phone first
    private boolean requestLoginIfNeeded() {
        // There are three outcomes. Logged in with no phone needed returns false. Logged in but
        // needing a bound phone starts binding and returns true. Not logged in opens the login
        // dialog and returns true. Both flows cast to FragmentActivity, so the host activity must
        // be one.
        if (UserInfoManager.isLogin(activity)) {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                LoginManager.getInstance().setCallback(loginCallback).startBindPhone((FragmentActivity) followView.getContext());
                return true;
            }
        } else {
            LoginManager2.getInstance()
                    .setSource(EMConstant.LoginPageSource.square_page.toString())
                    .loginWithDialog((FragmentActivity) activity, loginCallback)
                    .setTitle("请登录")
                    .show();
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.square_item_menu_popup;
    }

}
