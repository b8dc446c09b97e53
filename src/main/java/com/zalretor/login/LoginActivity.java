/*
 * Drives a phone-number and SMS-code login screen, with a WeChat shortcut, and reports each
 * outcome to LoginManager2 as a numeric result code. Text watchers and the agreement toggle call
 * refreshLoginButton, which enables login only when the phone and code pass validation and the
 * agreement is checked. Tapping get-code starts a 60-second countdown and sends a CodeReq through
 * ApiClient. Tapping login sends a PhoneLoginReq, and the response callbacks either save the user
 * through handleLoginSuccess or restore the buttons. The instance map params is cleared and
 * refilled before each analytics event, and the static isResumed flag stops a second copy of the
 * screen from running.
 */
package com.zalretor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.AppInfoUtils;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.DeviceData;
import com.zalretor.android.lib.pip.req.login.phone.CodeReq;
import com.zalretor.android.lib.pip.req.login.phone.PhoneLoginReq;
import com.zalretor.android.lib.util.AndroidUtil;
import com.zalretor.login.api.ApiClient;
import com.zalretor.login.dialog.LoadingDialog;
import com.zalretor.login.quicklogin.EventLogger;
import com.zalretor.login.wechat.WXLoginCallback;
import com.zalretor.login.wechat.WXShareManager;
import com.zalretor.login.wechat.WeChatLoginManager;

import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {
    /**
     * Device id read in onCreate from DeviceData and sent in both the code request and the login
     * request.
     */
    protected String udid;
    /**
     * Shared scratch map for analytics event properties; each user clears it before filling it, so
     * values from one event do not leak into the next.
     */
    private Map<String, Object> params = new HashMap<>();
    private ApiClient apiClient;
    private SimpleDialog progressDialog;
    private Context appContext;
    // True while an instance is resumed; a second launch finishes right away.
    private static boolean isResumed;
    /**
     * Agreement checkbox state; it starts unchecked, and refreshLoginButton requires it to be
     * true.
     */
    private boolean agreed = false;
    private EditText phoneEditText;
    private EditText codeEditText;
    private TextView getCodeButton;
    private TextView loginButton;
    private ImageView wechatLoginButton;
    private TextView countDownText;
    private CountDownTimer countDownTimer;
    private ImageView deletePhoneButton;
    private ImageView deleteCodeButton;
    private ImageView agreementCheckBox;
    private ImageView wechatGoneView;
    private TextView userAgreementText;

    private LoadingDialog loadingDialog;

    private WXLoginCallback wechatLoginTask;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the screen can be launched from a non-Activity context such
     * as the application context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate, so it also runs when the
        // duplicate-instance check below finishes the activity at once.
        overridePendingTransition(R.anim.activity_anim_right_in, R.anim.activity_anim_no);
        super.onCreate(savedInstanceState);
        // The early return skips all view and timer setup, so countDownTimer stays null for this
        // short-lived instance.
        if (isResumed) {
            finish();
            return;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_normal_login);

        // The global share URL is reset to an empty string when no extra is passed, so a value
        // from an earlier launch is not kept.
        String flag = getIntent().getStringExtra("login_flag");
        if (flag != null) {
            EMConstant.currentShareUrl = flag;
        } else {
            EMConstant.currentShareUrl = "";
        }

        // applyWindowStyle sets ADJUST_RESIZE, which replaces the ADJUST_PAN mode set a few lines
        // above.
        applyWindowStyle();
        TextView loginTipsTitle = (TextView) findViewById(R.id.login_tips);
        loginTipsTitle.setText(getString(R.string.login_tips_title_login));
        appContext = AppManger.getInstance().getApp();

        phoneEditText = (EditText) findViewById(R.id.login_etxt_moble_num);
        // Both fields use a digits-only key listener, so the regex checks below only ever see
        // digit strings in normal typing.
        phoneEditText.setKeyListener(CommonHelper.digitsOnlyKeyListener);
        phoneEditText.setOnFocusChangeListener(focusChangeListener);
        phoneEditText.addTextChangedListener(phoneTextWatcher);

        codeEditText = (EditText) findViewById(R.id.login_etxt_verify_code);
        codeEditText.setOnFocusChangeListener(focusChangeListener);
        codeEditText.addTextChangedListener(codeTextWatcher);
        codeEditText.setKeyListener(CommonHelper.digitsOnlyKeyListener);

        deletePhoneButton = (ImageView) findViewById(R.id.login_img_delete_phone);
        deletePhoneButton.setOnClickListener(deleteClickListener);
        // The touch area is enlarged by 100 because the delete icons and the checkbox are small
        // images.
        AndroidUtil.setTouchDelegate(deletePhoneButton, 100);

        deleteCodeButton = (ImageView) findViewById(R.id.login_img_delete_code);
        deleteCodeButton.setOnClickListener(deleteClickListener);

        agreementCheckBox = (ImageView) findViewById(R.id.login_check_agreement);
        AndroidUtil.enlargeViewTouchArea(agreementCheckBox, 100);
        agreementCheckBox.setOnClickListener(agreementClickListener);

        AndroidUtil.setTouchDelegate(deleteCodeButton, 100);

        getCodeButton = (TextView) findViewById(R.id.login_txt_get_code);
        countDownText = (TextView) findViewById(R.id.login_txt_get_code_count_down);
        getCodeButton.setOnClickListener(getCodeClickListener);

        loginButton = (TextView) findViewById(R.id.login_etxt_in_system);
        loginButton.setOnClickListener(loginClickListener);

        wechatLoginButton = (ImageView) findViewById(R.id.login_iv_login_wx);
        wechatGoneView = (ImageView) findViewById(R.id.login_video_wechat_gone);
        // The progress dialog is built once here and reused for every login attempt; its height is
        // the status bar height converted to dip plus 5.
        progressDialog =
                (SimpleDialog) SimpleDialog.newInstance().setThemeRes(R.style.bar_login_dialog)
                        .setLayoutRes(R.layout.dialog_login_progress)
                        .setShowBottom(false)
                        .setDismissListener(LoginActivity::onProgressDialogDismiss)
                        .setHeight(DensityUtil.px2dip(this, DensityUtil.getStatusBarHeight(this)) + 5)
                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                        .setDimAmount(0.8f);

        wechatLoginTask = new WeChatLoginManager();

        // A touch listener is used instead of a click listener so that the overlay image can be
        // shown while the WeChat button is held down.
        wechatLoginButton.setOnTouchListener(this::onWechatTouch);
        userAgreementText = (TextView) findViewById(R.id.login_tv_user_ment);
        userAgreementText.setOnClickListener(agreementLinkClickListener);

        findViewById(R.id.login_tv_user_priavcy).setOnClickListener(agreementLinkClickListener);
        udid = DeviceData.getInstance(this).getUdid();
        // A 60000 ms countdown ticking every 1000 ms. For example, a tick at 59400 ms left shows
        // 59, because the division truncates. onFinish swaps the countdown text back for the
        // get-code button.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                countDownText.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override public void onFinish() {
                countDownText.setText("");
                countDownText.setVisibility(View.GONE);
                getCodeButton.setVisibility(View.VISIBLE);
            }
        };
        initApiClient();
        this.findViewById(R.id.back).setOnClickListener(backClickListener);
    }

    /**
     * Returns true for every event, so this listener consumes the whole gesture. The overlay shows
     * on press, and the login starts on release.
     */
    private boolean onWechatTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                wechatGoneView.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                wechatGoneView.setVisibility(View.GONE);
                loginWithWechat();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The click is logged before the install check, so taps made without WeChat installed are also
     * counted.
     */
    private void loginWithWechat() {
        EventLogger.getInstance()
                .logEvent(EMConstant.loginClickEvent,
                        EMConstant.LoginMethod.WeChat.toString());
        if (!WXShareManager.getInstance().isWXAppInstalled()) {
            showToast("请安装微信");
        } else {
            // When WeChat is installed, the login task is invoked, result code 5 is dispatched,
            // and this screen closes at once without waiting for a reply.
            wechatLoginTask.onLoginSuccess();
            LoginManager2.getInstance().dispatchLoginResult(5);
            finish();
        }
    }

    private void showToast(String msg) {
        Toaster.show(msg);
    }

    /**
     * Draws the layout under a transparent status bar on Lollipop and later, and uses a
     * translucent status bar on KitKat. On every version it then adds the light-status-bar flag by
     * ORing it into the current flags, so the flags already set are kept.
     */
    protected void applyWindowStyle() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().getDecorView().setSystemUiVisibility(
            getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Validation runs with showToast false, so typing never raises a toast. checkPhoneValid and
     * checkCodeValid still move the cursor to the end of the field when they fail.
     */
    private void refreshLoginButton() {
        setButtonEnabled(loginButton,
            checkPhoneValid(phoneEditText.getText().toString(), false)
                && checkCodeValid(codeEditText.getText().toString(), false)
                && agreed);
    }

    /**
     * Disabling changes the text colour and the background as well as the enabled state, so the
     * button looks the same as its real clickability.
     */
    private void setButtonEnabled(TextView textView, boolean enabled) {
        if (enabled) {
            textView.setEnabled(true);
            textView.setTextColor(0xff1c1c1c);
            textView.setBackgroundResource(R.drawable.login_btn_ok);
        } else {
            textView.setEnabled(false);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.login_in_system_btn_normal_style);
        }
    }

    /**
     * The request is serialized with Gson and queued through ApiClient. Only a network or parse
     * error gives user feedback, and the countdown started by the caller keeps running either way.
     */
    private void requestVerifyCode(CodeReq codeReq) {
        String json = new Gson().toJson(codeReq);
        Call<BaseRsp> call = apiClient.getApi().getCaptcha(json);
        apiClient.enqueue(call, new RspCall(Object.class) {
            @Override public void onReturn(Object data) {
                handleRsp((RealRsp<Object>) data);
            }

            @Override public void onError(Throwable e) {
                showToast("获取验证码失败");
            }

            public void handleRsp(RealRsp<Object> data) {
            }
        });
    }

    /**
     * The start time is captured before enqueueing, so the logged duration covers the full round
     * trip until the callback runs.
     */
    private void loginWithPhone(PhoneLoginReq loginPhoneReq) {
        String json = new Gson().toJson(loginPhoneReq);
        Call<BaseRsp> call = apiClient.getApi().loginPhone(json);
        long start = System.currentTimeMillis();
        apiClient.enqueue(call, new RspCall(LoginRsp.class) {
            @Override public void onReturn(Object data) {
                handleRsp((RealRsp<LoginRsp>) data);
            }

            public void handleRsp(RealRsp<LoginRsp> data) {
                LoginRsp loginInfo = data.data;
                // The dialog is dismissed with state loss allowed, and only while the activity is
                // not finishing, because the response may arrive after the user left.
                if (!isFinishing()) {
                    progressDialog.dismissAllowingStateLoss();
                }

                // A reply whose data is null counts as a failed login. The failure is logged, code
                // 2 with VerifyCodeErr is dispatched, and the login and WeChat buttons that
                // loginClickListener disabled are enabled again.
                if (loginInfo != null) {
                    handleLoginSuccess(loginInfo);
                } else {
                    params.clear();
                    params.put("reason", "验证码错误");
                    EventLogger.getInstance()
                            .logEvent(EMConstant.loginFailEvent,
                                    EMConstant.LoginMethod.Phone.toString(), params);
                    showToast(ClientConfig.getUserLoginFail(appContext));
                    LoginManager2.getInstance()
                            .dispatchLoginResult(2, EMConstant.LoginFailEnum.VerifyCodeErr);
                    refreshLoginButton();
                    wechatLoginButton.setEnabled(true);
                }
                // This request-success analytics event is logged whenever a reply comes back,
                // including one whose login data was null.
                params.clear();
                params.put("url","api/user/login_phone/");
                params.put("duration",System.currentTimeMillis()-start);
                EventLogger.getInstance().logEvent(EMConstant.apiRequestEvent,EMConstant.WebLoadSource.success.toString(),params);
            }

            @Override public void onError(Throwable e) {
                Log.i("LoginActivity", e.toString());
                // The url and duration put here stay in params when reason is added below, so the
                // login-failure event also carries them.
                params.clear();
                params.put("url","api/user/login_phone/");
                params.put("duration",System.currentTimeMillis()-start);
                EventLogger.getInstance().logEvent(EMConstant.apiRequestEvent,EMConstant.WebLoadSource.fail.toString(),params);
                EventLogger.getInstance().logEvent("gender_selection_from", "phone");
                if (!isFinishing()) {
                    progressDialog.dismissAllowingStateLoss();
                }
                showToast(ClientConfig.getUserLoginFail(appContext));
                params.put("reason", "验证码错误");
                EventLogger.getInstance()
                    .logEvent(EMConstant.loginFailEvent,
                        EMConstant.LoginMethod.Phone.toString(), params);
                LoginManager2.getInstance()
                    .dispatchLoginResult(2, EMConstant.LoginFailEnum.VerifyCodeErr);
                refreshLoginButton();
                wechatLoginButton.setEnabled(true);
            }
        });
    }

    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the clear icon while the field has text. The get-code button becomes enabled
            // only once the number passes validation, for example after the eleventh digit of
            // 13800000000.
            if (phoneEditText.getText().length() > 0) {
                deletePhoneButton.setVisibility(View.VISIBLE);
            } else {
                deletePhoneButton.setVisibility(View.GONE);
            }
            setButtonEnabled(getCodeButton,
                checkPhoneValid(phoneEditText.getText().toString(), false));
            refreshLoginButton();
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher codeTextWatcher = new TextWatcher() {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (codeEditText.getText().length() > 0) {
                deleteCodeButton.setVisibility(View.VISIBLE);
            } else {
                deleteCodeButton.setVisibility(View.GONE);
            }
            refreshLoginButton();
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Clearing a field with setText triggers that field's text watcher, which hides the delete
     * icon again and refreshes the login button.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (v.getId() == R.id.login_img_delete_phone) {
                phoneEditText.setText("");
            } else if (v.getId() == R.id.login_img_delete_code) {
                codeEditText.setText("");
            }
        }
    };

    /**
     * Does nothing unless the context is an Activity with a focused view. Focus is cleared before
     * the soft keyboard is hidden with that view's window token, and any exception is only
     * printed.
     */
    public void hideKeyboard(Context activity) {
        if (activity != null) {
            if (activity instanceof Activity
                && ((Activity) activity).getCurrentFocus() != null) {
                try {
                    View view = ((Activity) activity).getCurrentFocus();
                    InputMethodManager imm =
                            (InputMethodManager) view.getContext()
                                    .getSystemService(INPUT_METHOD_SERVICE);
                    view.clearFocus();
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private View.OnClickListener agreementClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            Log.i("red_wolf_login_check", "0000====2222");
            // The icon is chosen from the old value before the flag is flipped, so the image
            // always shows the new state.
            if (agreed) {
                agreementCheckBox.setImageDrawable(getResources()
                    .getDrawable(R.drawable.check_box_icon_login_unselected));
            } else {
                agreementCheckBox.setImageDrawable(getResources()
                    .getDrawable(R.drawable.check_box_icon_login_selected));
            }
            agreed = !agreed;
            refreshLoginButton();
        }
    };

    /**
     * Shows a field's delete icon on focus only when the field already has text, and hides it
     * whenever the field loses focus, so only the focused field can show one.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View v, boolean hasFocus) {
            CharSequence text = ((TextView) v).getText();
            String string = text.toString();
            if (hasFocus) {
                if (v.getId() == R.id.login_etxt_moble_num) {
                    if (!TextUtils.isEmpty(string)) {
                        deletePhoneButton.setVisibility(View.VISIBLE);
                    }
                } else if (v.getId() == R.id.login_etxt_verify_code) {
                    if (!TextUtils.isEmpty(string)) {
                        deleteCodeButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (v.getId() == R.id.login_etxt_moble_num) {
                    deletePhoneButton.setVisibility(View.GONE);
                } else if (v.getId() == R.id.login_etxt_verify_code) {
                    deleteCodeButton.setVisibility(View.GONE);
                }
            }
        }
    };

    private View.OnClickListener getCodeClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            String phone = phoneEditText.getText().toString();
            // Validation runs with toasts on, so an empty or malformed number tells the user why
            // nothing happened.
            boolean phoneValid = checkPhoneValid(phone, true);
            if (phoneValid) {
                countDownText.setVisibility(View.VISIBLE);
                getCodeButton.setVisibility(View.GONE);
                // Focus moves to the code field, and the countdown starts before the request is
                // sent, so the user cannot request again during the 60 seconds even if the request
                // fails.
                codeEditText.requestFocus();
                countDownTimer.start();
                CodeReq req = new CodeReq(udid, phone, AppInfoUtils.getChannel(v.getContext()));
                requestVerifyCode(req);
                // A local map is used here instead of the shared params field.
                Map<String, Object> params = new HashMap<>();
                params.put("is_phone_number_valid", "yes");
                EventLogger.getInstance().logEvent("request_phone_verification_code","",params);
            }
        }
    };

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Both login buttons are disabled before validation. The response callbacks enable
            // them again through refreshLoginButton and setEnabled.
            setButtonEnabled(loginButton, false);
            wechatLoginButton.setEnabled(false);
            String phone = phoneEditText.getText().toString();
            String code = codeEditText.getText().toString();
            if (checkPhoneValid(phone, true) && checkCodeValid(code, true)) {
                EventLogger.getInstance().logEvent(EMConstant.loginClickEvent, EMConstant.LoginMethod.Phone.toString());
                // The progress dialog is shown only after validation passes. Every path that
                // dismisses it runs inside the response callbacks of loginWithPhone.
                progressDialog.showDialog(getSupportFragmentManager());
                PhoneLoginReq phoneLoginReq = new PhoneLoginReq(udid, phone, code);
                loginWithPhone(phoneLoginReq);
            }
        }
    };

    private View.OnClickListener agreementLinkClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Rapid repeat taps are dropped. The view is also disabled while the result code is
            // dispatched, which is 3 for the user-agreement link and 4 for the privacy link.
            if (CommonHelper.isRapidClick()) {
                return;
            }
            v.setEnabled(false);
            if (v.getId() == R.id.login_tv_user_ment) {
                LoginManager2.getInstance().dispatchLoginResult(3);
            } else if (v.getId() == R.id.login_tv_user_priavcy) {
                LoginManager2.getInstance().dispatchLoginResult(4);
            }
            v.setEnabled(true);
        }
    };

    /**
     * Called from the login reply with non-null data. It logs the success with the login source
     * and saves the user info. It then either opens the profile-completion screen or dispatches
     * code 0, and finishes in both cases.
     */
    public void handleLoginSuccess(LoginRsp loginInfo) {
        params.clear();
        String src = LoginManager2.getInstance().getSource();
        boolean fromPrivateChat =
            TextUtils.equals(src, EMConstant.LoginPageSource.private_chat.toString());
        boolean fromRole = (loginInfo.getUserRole() == 1);
        // When the source is private_chat and the user role is 1, the logged source is rewritten
        // to servant. For example, private_chat with role 2 keeps private_chat.
        if (fromPrivateChat && fromRole) {
            src = EMConstant.LoginPageSource.servant.toString();
        }
        params.put("from", src);
        EventLogger.getInstance()
                .logEvent(EMConstant.loginSuccessEvent, EMConstant.LoginMethod.Phone.toString(),
                        params);
        // The stored source is reset to Login after it has been logged, so a later login starts
        // from the default source.
        LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.Login.toString());
        boolean loginSaveUserInfo = UserInfoManager.saveLoginInfo(appContext, loginInfo);
        hideKeyboard(this);
        // When a profile update is needed, the user goes to LoginNextActivity and no result code
        // is dispatched here. Otherwise code 0 is sent only if saving the user info returned true.
        if (loginInfo.getNeedUpdateUserProfile() == 1) {
            LoginNextActivity.start(appContext, loginInfo);
            finish();
        } else {
            showToast(ClientConfig.getUserLoginSucc(appContext));
            if (loginSaveUserInfo) {
                LoginManager2.getInstance().dispatchLoginResult(0);
            }
            finish();
        }
    }

    private void onDismissClick(View view) {
        EventLogger.getInstance().logEvent("login_cancel", "dismiss_button");
        exitLogin();
    }

    /**
     * The dismiss button and the back press both dispatch code 6 before closing, so listeners see
     * a cancel the same way from either path.
     */
    private void exitLogin() {
        LoginManager2.getInstance().dispatchLoginResult(6);
        finish();
    }

    @Override public void onBackPressed() {
        LoginManager2.getInstance().dispatchLoginResult(6);
        super.onBackPressed();
    }

    /**
     * Every finish, including the early one in onCreate, plays the slide-out exit animation.
     */
    @Override public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_anim_right_out);
    }

    private View.OnClickListener backClickListener = this::onDismissClick;

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override protected void onDestroy() {
        // For the duplicate instance that finished in onCreate, countDownTimer is null. The
        // exception is caught before isResumed is cleared, so the flag belonging to the running
        // instance stays true.
        try {
            countDownTimer.cancel();
            countDownTimer = null;
            isResumed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
        // Set on every resume. Only onDestroy of a fully created instance clears it.
        isResumed = true;
    }

    private void initApiClient() {
        apiClient = new ApiClient();
    }

    /**
     * Rejects empty input and one fixed literal, then requires 11 digits starting with 1. For
     * example, 13912345678 passes and 23912345678 or 1391234567 fails. On failure the cursor moves
     * to the end of the text.
     */
    private boolean checkPhoneValid(String phone, boolean showToast) {
        if (TextUtils.isEmpty(phone) || phone.equals("输入手机号")) {
            if (showToast) {
                showToast("请输入手机号");
            }
            phoneEditText.setSelection(phone.length());
            return false;
        } else {
            if (!phone.matches("[1]\\d{10}")) {
                if (showToast) {
                    showToast("请输入正确手机号");
                }
                phoneEditText.setSelection(phone.length());
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects empty input and one fixed literal, then requires 4 to 6 digits. For example, 1234
     * and 123456 pass while 123 and 1234567 fail. The cursor moves to the end of the text on
     * failure.
     */
    private boolean checkCodeValid(String code, boolean showToast) {
        if (TextUtils.isEmpty(code) || "输入短信验证码".equals(code)) {
            if (showToast) {
                showToast("请输入短信验证码");
            }
            codeEditText.setSelection(code.length());
            return false;
        } else {
            if (!code.matches("\\d{4,6}")) {
                if (showToast) {
                    showToast("请输入正确短信验证码");
                }
                codeEditText.setSelection(code.length());
                return false;
            }
        }
        return true;
    }

    private static void onProgressDialogDismiss() {

    }
}
