/*
 * Phone login screen. initView binds the number and captcha fields, the captcha link, the login
 * button, and the close, background and agreement taps. Editing the captcha re-evaluates whether
 * the login button is enabled. The captcha and login taps validate input first through
 * getPhoneNumber and getCaptcha, then delegate to the presenter. Both getters return null and show
 * a toast when the input is empty or malformed, so validation messages appear wherever they are
 * called. The presenter drives the captcha label through countTime, enableCountTime and
 * resetCountTime. closeSelf goes through the activity's back handling.
 */
package com.zalretor.android.jarvis.login;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.base.NormalFragment;
import com.zalretor.android.jarvis.index.AgreementActivity;
import com.zalretor.android.jarvis.utils.ToastUtil;

import java.util.Locale;

/**
 * Phone login ui
 */
public final class LoginPhoneFragment extends NormalFragment<LoginContract.PhonePresenter> implements LoginContract.PhoneView {

    // onLogin
    private TextView login_phone_ok;
    // Phone number and chapcha
    private EditText phoneET, captchaET;

    /**
     * The same label is the "send captcha" button and the countdown display.
     */
    private TextView catchaText;
    private ImageView login_phone_close_icon;

    @Override
    public void initView() {

        phoneET = rootView.findViewById(R.id.login_phone_number_et);
        login_phone_close_icon = rootView.findViewById(R.id.login_phone_close_icon);
        login_phone_ok = rootView.findViewById(R.id.login_phone_ok);
        captchaET = rootView.findViewById(R.id.login_phone_captch_et);
        catchaText = rootView.findViewById(R.id.login_phone_captch_tip);

        catchaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCaptcha();
            }
        });
        login_phone_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogin();
            }
        });
        login_phone_close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelf();
            }
        });
        // A no-op listener makes the panel consume taps, so they do not reach the background view
        // that closes the screen.
        rootView.findViewById(R.id.login_layout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

            }
        });

        captchaET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // getPhoneNumber toasts when the number is missing or invalid, so while that
                // holds, each captcha edit also shows that toast.
                boolean cando = !TextUtils.isEmpty(getPhoneNumber());
                // Lengths 4 and 6 match the lengths getCaptcha accepts. For example, "12345" keeps
                // the button disabled.
                cando = cando && (s.length() == 6 || s.length() == 4);
                enableLoginBtn(cando);
            }
        });

        rootView.findViewById(R.id.index_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelf();
            }
        });

        rootView.findViewById(R.id.login_tip1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementActivity.start(rootView.getContext());
            }
        });
    }

    private void enableLoginBtn(boolean enable) {
        // Clickability and background are switched together, so the gray drawable always marks a
        // button that ignores taps.
        login_phone_ok.setClickable(enable);
        int resId = enable ? R.drawable.login_button_circle_ppp : R.drawable.login_button_circle_gray;
        login_phone_ok.setBackgroundResource(resId);
    }

    private void onLogin() {

        // Both getters return null on bad input, so this stops before the presenter reads the same
        // fields again.
        if (TextUtils.isEmpty(getPhoneNumber()) || TextUtils.isEmpty(getCaptcha())) {
            return;
        }

        presenter.login();
    }

    private void onCaptcha() {

        // No captcha is requested and no countdown starts without a valid number.
        if (TextUtils.isEmpty(getPhoneNumber())) {
            return;
        }

        presenter.fetchcaptcha();
    }

    @Override protected int provideContentViewId() {
        return R.layout.fgm_login_phone;
    }

    @Override
    public void countTime(int timeout) {

        // timeout counts elapsed ticks, so the display shows the seconds left. Tick 1 shows 59s
        // and tick 60 shows 0s. The clamp keeps values outside 0..60 in range.
        int t = 60 - timeout;
        if (t > 60) {
            t = 60;
        } else if (t < 0) {
            t = 0;
        }

        // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale is.
        catchaText.setText(String.format(Locale.ENGLISH, "%ds后重新获取", t));
    }

    @Override
    public void enableCountTime(boolean enable) {
        catchaText.setClickable(enable);
        // The first color is shown while the label is clickable, the second (gray) while the
        // countdown runs.
        catchaText.setTextColor(Color.parseColor(enable ? "#FF5B2F94" : "#FF999999"));
    }

    @Override public void resetCountTime() {
        catchaText.setText("发送验证码");
    }

    @Override
    public String getPhoneNumber() {

        String phone = phoneET.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showNormalToast("请先输入手机号!");
            return null;
        }

        boolean ok = TextUtils.isDigitsOnly(phone);
        // A number needs only digits and at least 11 characters. For example, "1381234567" (10
        // digits) is rejected, and longer strings pass.
        if (ok && phone.length() >= 11) {
            return phone;
        }

        ToastUtil.showNormalToast("请输入正确手机号!");
        return null;
    }

    @Override
    public String getCaptcha() {
        String captch = captchaET.getText().toString();
        if (TextUtils.isEmpty(captch)) {
            ToastUtil.showNormalToast("请先输入验证码!");
            return null;
        }

        boolean ok = TextUtils.isDigitsOnly(captch);
        // Only 4- or 6-digit captchas pass, for example "1234" or "123456", but not "12a4".
        if (ok && (captch.length() == 4 || captch.length() == 6)) {
            return captch;
        }

        ToastUtil.showNormalToast("请输入正确验证码!");
        return null;
    }

    @Override
    public void closeSelf() {

        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void setPresenter(LoginContract.PhonePresenter presenter) {
        this.presenter = presenter;
    }
}
