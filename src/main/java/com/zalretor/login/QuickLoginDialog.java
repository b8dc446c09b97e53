/*
 * Builds a quick-login dialog that offers WeChat login, phone login, a close button, and links to
 * the agreement and privacy pages, each wired to LoginManager2. A static flag keeps at most one
 * such dialog open across all instances. Buttons that end the dialog go through dismiss, which
 * marks an action as taken, so onDismiss reports a cancel only when the dialog closed some other
 * way. The source is copied from LoginManager2 at creation and pushed back into it before a login
 * starts.
 */
package com.zalretor.login;

import android.arch.lifecycle.Lifecycle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.ui.core.FeedLifecycleBridge;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.login.quicklogin.EventLogger;
import com.zalretor.login.wechat.WXLoginCallback;
import com.zalretor.login.wechat.WXShareManager;
import com.zalretor.login.wechat.WeChatLoginManager;

import java.lang.ref.WeakReference;

public class QuickLoginDialog {
    private DialogFragment dialogFragment;
    private String title;
    private int dialogWidth;
    private int dialogHeight;
    private String source;
    /**
     * Set by dismiss, and read by onDismiss to decide whether a button already handled the close.
     */
    private boolean actionTaken;
    /**
     * Weak, so the dialog does not keep its activity from being collected.
     */
    private WeakReference<FragmentActivity> activityRef;
    private WXLoginCallback wechatLogin;
    /**
     * Static, so it is shared by every instance: while one dialog is up, show() on any other
     * returns without showing.
     */
    private static boolean dialogShowing;

    private QuickLoginDialog(FragmentActivity activity) {
        this.dialogWidth = 305;
        this.dialogHeight = 348;
        this.actionTaken = false;
        activityRef = new WeakReference<>(activity);
        wechatLogin = new WeChatLoginManager();
        source = LoginManager2.getInstance().getSource();
    }

    public static QuickLoginDialog create(FragmentActivity activity) {
        return new QuickLoginDialog(activity);
    }

    public QuickLoginDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /** The page the login is asked from, logged and restored by the login buttons. */
    public QuickLoginDialog setSource(String source) {
        this.source = source;
        return this;
    }

    public void show() {
        // The flag is set before the dialog is built, so a second call arriving before it appears
        // is also ignored.
        if (activityRef == null || dialogShowing) {
            return;
        }
        dialogShowing = true;
        QuickLoginDialog owner = this;
        SimpleDialog.newInstance()
                .setLayoutRes(R.layout.activity_quick_login)
                .setViewConverter(new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder viewHolder, DialogFragment dialog) {
                        dialogFragment = dialog;
                        // A null or empty title leaves the layout's own title text.
                        if (!TextUtils.isEmpty(title)) {
                            TextView titleView = (TextView) viewHolder.findView(R.id.quick_title);
                            titleView.setText(title);
                        }

                        viewHolder.findView(R.id.ql_rl_wx_login_c).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A rapid repeat click or a null source does nothing and the
                                // dialog stays open.
                                if (CommonHelper.isRapidClick() || source == null) {
                                    return;
                                }
                                LoginManager2.getInstance().setSource(source.toString());
                                // Without WeChat installed only a toast shows and the dialog stays
                                // open; otherwise the WeChat handler runs and the dialog closes.
                                if (!WXShareManager.getInstance().isWXAppInstalled()) {
                                    Toaster.show(AppManger.getInstance().getApp(), "请安装微信");
                                } else {
                                    wechatLogin.onLoginSuccess();
                                    EventLogger.getInstance().logEvent("quick_login_wechat", source.toString());
                                    dismiss(dialog);
                                }
                            }
                        });

                        viewHolder.findView(R.id.ql_rl_sj_login).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (CommonHelper.isRapidClick() || source == null) {
                                    return;
                                }
                                // Dismissing first marks the action as taken, so onDismiss sends
                                // no cancel. The phone flow then starts with the callback
                                // LoginManager2 already holds.
                                dismiss(dialog);
                                loginByPhone();
                                EventLogger.getInstance().logEvent("quick_login_phone", source.toString());
                            }
                        });

                        viewHolder.findView(R.id.login_img_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventLogger.getInstance().logEvent("quick_login_cancel", String.valueOf(source));
                                // Cancel is sent here, and dismiss then sets actionTaken, so
                                // onDismiss does not send a second cancel.
                                LoginManager2.getInstance().dispatchLoginResult(6);
                                dismiss(dialog);
                            }
                        });

                        viewHolder.findView(R.id.login_tv_user_ment).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (CommonHelper.isRapidClick()) {
                                    return;
                                }

                                // The agreement and privacy links keep the dialog open and reach
                                // only the manager's loginListener, as codes 3 and 4.
                                LoginManager2.getInstance().dispatchLoginResult(3);

                            }
                        });

                        viewHolder.findView(R.id.login_tv_user_priavcy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (CommonHelper.isRapidClick()) {
                                    return;
                                }
                                LoginManager2.getInstance().dispatchLoginResult(4);
                            }
                        });
                    }
                }).setShowBottom(false)
                .setDismissListener(() -> owner.onDismiss())
                .setWidth(dialogWidth)
                .setHeight(dialogHeight)
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .setAnimStyle(R.style.AnimScale)
                .setDimAmount(0.3f)
                .showDialog(activityRef.get().getSupportFragmentManager());
    }

    /**
     * Runs on every close. When no button handled it, for example back or a tap outside, it logs
     * and dispatches cancel code 6 itself. When PackageChecker.isJarvis() is true and the activity
     * still exists, it then sends ON_RESUME through FeedLifecycleBridge.
     */
    private void onDismiss() {
        dialogShowing = false;
        if (!actionTaken) {
            EventLogger.getInstance().logEvent("quick_login_cancel", String.valueOf(source));
            LoginManager2.getInstance().dispatchLoginResult(6);
        }

        if (PackageChecker.isJarvis() &&
                activityRef.get() != null) {
            FeedLifecycleBridge.notifyLifecycleState(
                    activityRef.get().getSupportFragmentManager(),
                    Lifecycle.Event.ON_RESUME,
                    "dialog_dismiss");
        }
    }

    private void loginByPhone() {
        // Sets the source again and passes the stored callback back into login(), which chooses
        // the full page or quick login.
        LoginManager2.getInstance().setSource(source.toString()).login(LoginManager2.getInstance().getCallback());
    }

    /**
     * Both flags are reset before the checks, so even when the dialog is null or the activity is
     * gone or finishing, the close counts as an action and show() can run again.
     * dismissAllowingStateLoss avoids the exception a plain dismiss throws after state is saved.
     */
    private void dismiss(DialogFragment dialog) {
        actionTaken = true;
        dialogShowing = false;
        if (dialog == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }
        dialog.dismissAllowingStateLoss();
    }
}
