/*
 * Has a user who has just logged in bind a phone number by SMS code. Inputs accept digits only,
 * and text watchers keep the get-code and bind buttons enabled only while validatePhone and
 * validateCode pass. Getting a code first calls PhoneBindPresenter.bindPhone and, only on response
 * code "A0000", sendCode. The bind button sends phone and code to loginByPhone, and public methods
 * such as onCodeSent, resetCodeButton and onBindSuccess update the screen from outside. Back, skip
 * and failures report through notifyLoginResult, which routes to LoginManager2 or LoginManager by
 * source. The login response, auth data and source survive recreation through onSaveInstanceState.
 */
package com.zalretor.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.uikit.app.BaseMVPActivity;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.WEAuthData;
import com.zalretor.android.lib.util.AndroidUtil;
import com.zalretor.login.presenter.PhoneBindPresenter;
import com.zalretor.login.quicklogin.EventLogger;

public class PhoneNumberBindActivity extends BaseMVPActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView bindButton;
    private TextView skipButton;
    private ImageView deletePhoneIcon;
    private ImageView deleteCodeIcon;

    /**
     * Restored from the saved state or the intent in onCreate and handed to the presenter before
     * any click can reach it.
     */
    private WEAuthData authData;
    private LoginRsp loginRsp;
    /**
     * Created once in onCreate, started by startCountDown and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    private TextView countDownText;

    // 来源：0 时结果交给 LoginManager2，否则交给 LoginManager
    private int source = 0;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top instead of creating one. This
     * class reads its extras only in onCreate, so in that case the new extras are not applied.
     */
    public static void start(Context context, LoginRsp rsp, WEAuthData auth, int source) {
        Intent intent = new Intent();
        intent.putExtra("extra_login_rsp", rsp);
        intent.putExtra("extra_we_auth_data", auth);
        intent.putExtra("from", source);
        intent.setClass(context, PhoneNumberBindActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate to set the slide-in animation for this screen's entry.
        overridePendingTransition(R.anim.activity_anim_right_in, R.anim.activity_anim_no);
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent. Its keys match those written in onSaveInstanceState,
        // so the recreated screen keeps its login data and source.
        if (savedInstanceState != null) {
            this.loginRsp = savedInstanceState.getParcelable("extra_login_rsp");
            this.authData = savedInstanceState.getParcelable("extra_we_auth_data");
            this.source = savedInstanceState.getInt("from");
        } else {
            loginRsp = getIntent().getParcelableExtra("extra_login_rsp");
            authData = getIntent().getParcelableExtra("extra_we_auth_data");
            source = getIntent().getIntExtra("from", 0);
        }
        setContentView(R.layout.activity_phone_bind);
        this.setStatusBarTransparent();
        StatusBarUtils.setDarkStatusBar(getWindow());
        // In this file the flag is set back to false only in onBindFailed, so skipping or a
        // successful bind leaves it true.
        AppManger.isGoBindPhonePage = true;
        findViewById(R.id.back).setOnClickListener(this);
        ((PhoneBindPresenter) mPresenter).attachView(this);
        ((PhoneBindPresenter) mPresenter).setLoginData(loginRsp, authData);
        EventLogger.getInstance().logEvent("phone_number_show");
        phoneInput = findViewById(R.id.login_etxt_moble_num);
        phoneInput.setKeyListener(CommonHelper.digitsOnlyKeyListener);
        phoneInput.setOnFocusChangeListener(focusListener);
        phoneInput.addTextChangedListener(phoneWatcher);
        codeInput = findViewById(R.id.login_etxt_verify_code);
        codeInput.setOnFocusChangeListener(focusListener);
        codeInput.addTextChangedListener(codeWatcher);
        codeInput.setKeyListener(CommonHelper.digitsOnlyKeyListener);
        deletePhoneIcon = findViewById(R.id.login_img_delete_phone);
        deletePhoneIcon.setOnClickListener(deleteListener);
        AndroidUtil.setTouchDelegate(deletePhoneIcon, 100);
        deleteCodeIcon = findViewById(R.id.login_img_delete_code);
        deleteCodeIcon.setOnClickListener(deleteListener);
        AndroidUtil.setTouchDelegate(deleteCodeIcon, 100);
        getCodeButton = findViewById(R.id.login_txt_get_code);
        countDownText = findViewById(R.id.login_txt_get_code_count_down);
        getCodeButton.setOnClickListener(getCodeListener);
        bindButton = findViewById(R.id.login_etxt_in_system);
        bindButton.setOnClickListener(bindListener);
        // Counts down 60 seconds in 1-second ticks and shows whole seconds left by integer
        // division; for example, 59600 ms shows 59. When it finishes, the get-code button replaces
        // the countdown text.
        countDownTimer = new CountDownTimer(60*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownText.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                countDownText.setText("");
                countDownText.setVisibility(View.GONE);
                getCodeButton.setVisibility(View.VISIBLE);
            }
        };
        skipButton = findViewById(R.id.phone_bind_skip);
        skipButton.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the skip button's space in the layout when skipping is
        // not allowed.
        skipButton.setVisibility(ClientConfig.isBindSkippable() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Checks without toasts, since this runs on every edit. For example, "13800000000" with "1234"
     * enables binding, while the same number with "123" does not.
     */
    private void refreshButtonState() {
        boolean enabled = validatePhone(phoneInput.getText().toString(), false)
                && validateCode(codeInput.getText().toString(), false);
        setButtonEnabled(bindButton, enabled);
    }

    /**
     * Besides the enabled flag, the text colour and background also switch, so the disabled look
     * is explicit rather than left to the drawable's state.
     */
    private void setButtonEnabled(TextView view, boolean enabled) {
        if (enabled) {
            view.setEnabled(true);
            view.setTextColor(0xff1c1c1c);
            view.setBackgroundResource(R.drawable.login_btn_ok);
        } else {
            view.setEnabled(false);
            view.setTextColor(0xffffffff);
            view.setBackgroundResource(R.drawable.login_in_system_btn_normal_style);
        }
    }

    /**
     * Uses the same keys onCreate reads back.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("extra_login_rsp", this.loginRsp);
        outState.putParcelable("extra_we_auth_data", this.authData);
        outState.putInt("from", this.source);
    }

    protected PhoneBindPresenter newPresenter() {
        return new PhoneBindPresenter();
    }

    public void onBindSuccess() {
        finish();
    }

    /**
     * The given state is not used; the bind button is recomputed from the current inputs.
     */
    public void refreshBindState(int bindState) {
        refreshButtonState();
    }

    public void onCodeSent() {
        startCountDown();
    }

    public void onLoginFail(int dataType) {
        notifyLoginResult(dataType, EMConstant.LoginFailEnum.Default);
    }

    /**
     * A source of 0 sends the result to LoginManager2; any other source sends it to LoginManager.
     */
    public void notifyLoginResult(int dataType, EMConstant.LoginFailEnum reason) {
        if (this.source == 0) {
            LoginManager2.getInstance().dispatchLoginResult(dataType, reason);
        } else {
            LoginManager.getInstance().dispatchResultWithReason(dataType, reason);
        }
    }

    /**
     * Brings back the get-code button even if the countdown has not run out. The button is enabled
     * only for a valid phone, and the bind button is recomputed as well.
     */
    public void resetCodeButton() {
        countDownText.setVisibility(View.GONE);
        getCodeButton.setVisibility(View.VISIBLE);
        boolean validate = validatePhone(phoneInput.getText().toString(), false);
        setButtonEnabled(getCodeButton, validate);
        refreshButtonState();
    }

    public void showLoading() {
        showDialog();
    }

    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        // Back reports failure code 6 with a toast and clears the bind-page flag. Skip reports 2
        // when source is 0 and 8 otherwise, and leaves the flag as it is.
        if (v.getId() == R.id.back) {
            onBindFailed();
            finish();
        } else if (v.getId() == R.id.phone_bind_skip) {
            onLoginFail(source==0 ? 2 : 8);
            finish();
        }
    }

    private void onBindFailed() {
        AppManger.isGoBindPhonePage = false;
        onLoginFail(6);
        showMessage("绑定失败");
    }

    /**
     * Focuses the code field so the user can type the SMS code at once, then swaps the button for
     * the ticking countdown.
     */
    private void startCountDown() {
        countDownText.setVisibility(View.VISIBLE);
        getCodeButton.setVisibility(View.GONE);
        codeInput.requestFocus();
        countDownTimer.start();
    }


    /**
     * Validates with a toast before calling the presenter. A response code other than "A0000" does
     * nothing, and on error the button becomes visible and clickable again, with a message shown
     * only for a CodeThrowable.
     */
    private View.OnClickListener getCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNum = phoneInput.getText().toString();
            if (!validatePhone(phoneNum, true)) {
                return;
            }
            ((PhoneBindPresenter) mPresenter).bindPhone(phoneNum, new RspCall(Object.class) {
                @Override
                public void onReturn(Object data) {
                    handleCodeRsp((RealRsp<Object>) data);
                }

                public void handleCodeRsp(RealRsp<Object> rsp) {
                    if ("A0000".equals(rsp.code)) {
                        ((PhoneBindPresenter) mPresenter).sendCode(phoneNum);
                    }
                }

                @Override
                public void onError(Throwable err) {
                    getCodeButton.setVisibility(View.VISIBLE);
                    getCodeButton.setClickable(true);
                    if (err instanceof CodeThrowable) {
                        showMessage("" + err.getMessage());
                    }
                }
            });
        }
    };

    /**
     * The button is disabled before validation to block repeated submits. If validation fails it
     * stays disabled until the next edit calls refreshButtonState.
     */
    private View.OnClickListener bindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setButtonEnabled(bindButton, false);
            String phone = phoneInput.getText().toString();
            String vfCode = codeInput.getText().toString();
            if (validatePhone(phone, true) && validateCode(vfCode, true)) {
                ((PhoneBindPresenter) mPresenter).loginByPhone(phone, vfCode);
                EventLogger.getInstance().logEvent("phone_number_confirm");
            }
        }
    };

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Each edit updates the clear icon, enables get-code only for a valid phone and recomputes
        // the bind button.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (phoneInput.getText().length() > 0) {
                deletePhoneIcon.setVisibility(View.VISIBLE);
            } else {
                deletePhoneIcon.setVisibility(View.GONE);
            }
            boolean enabled = validatePhone(phoneInput.getText().toString(), false);
            setButtonEnabled(getCodeButton, enabled);
            refreshButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Only the bind button depends on the code, because get-code needs just the phone.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (codeInput.getText().length() > 0) {
                deleteCodeIcon.setVisibility(View.VISIBLE);
            } else {
                deleteCodeIcon.setVisibility(View.GONE);
            }
            refreshButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Clearing with setText("") fires the matching watcher, which hides the icon and disables the
     * buttons that depend on that field.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.login_img_delete_phone) {
                phoneInput.setText("");
            } else if (v.getId() == R.id.login_img_delete_code) {
                codeInput.setText("");
            }
        }
    };

    /**
     * A clear icon shows only in a focused field that has text. Losing focus hides it whatever the
     * text is.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String etxt = ((TextView)v).getText().toString();
            if (hasFocus) {
                if (v.getId() == R.id.login_etxt_moble_num) {
                    if (!TextUtils.isEmpty(etxt)) {
                        deletePhoneIcon.setVisibility(View.VISIBLE);
                    }
                } else if (v.getId() == R.id.login_etxt_verify_code) {
                    if (!TextUtils.isEmpty(etxt)) {
                        deleteCodeIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (v.getId() == R.id.login_etxt_moble_num) {
                    deletePhoneIcon.setVisibility(View.GONE);
                } else if (v.getId() == R.id.login_etxt_verify_code) {
                    deleteCodeIcon.setVisibility(View.GONE);
                }
            }
        }
    };



    /**
     * Requires the whole string to be 11 digits starting with 1. For example, "13912345678"
     * passes, while "23912345678" and the 10-digit "1391234567" fail. A toast appears only when
     * the flag asks for one.
     */
    private boolean validatePhone(String phone, boolean showToastWhenInvalid) {
        if (TextUtils.isEmpty(phone)) {
            if (showToastWhenInvalid) {
                showMessage("请输入手机号");
            }
            return false;
        }
        if (!phone.matches("[1]\\d{10}")) {
            if (showToastWhenInvalid) {
                showMessage("请输入正确手机号");
            }
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Requires 4 to 6 digits, so "12345" passes and "123" or "1234567" fail.
     */
    private boolean validateCode(String code, boolean showToastWhenInvalid) {
        if (TextUtils.isEmpty(code)) {
            if (showToastWhenInvalid) {
                showMessage("请输入短信验证码");
            }
            return false;
        }
        if (!code.matches("\\d{4,6}")) {
            if (showToastWhenInvalid) {
                showMessage("请输入正确短信验证码");
            }
            return false;
        } else {
            return true;
        }
    }

    private void showMessage(String msg) {
        Toaster.show(msg);
    }

    /**
     * Because onBindFailed runs after the default handling, pressing back reports code 6 just like
     * the back button.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        onBindFailed();
    }

    /**
     * Cancelling stops ticks and the finish callback from touching views of a destroyed screen.
     */
    @Override protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Applies the slide-out animation to every close, including onBindSuccess, skip and back.
     */
    @Override public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_anim_right_out);
    }
}
