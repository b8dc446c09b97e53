/*
 * A feedback screen that combines a web page with a native input bar. initData logs entry and
 * loads the feedback page with the status bar height. Submitted text goes to the page through
 * callHandler as a send_feedback action, and the text watcher enables the submit button only while
 * the field holds text. Every onPause posts SequenceEvent(0) and stores false for the
 * feedback-show preference.
 */
package com.lorvidor.lazymelon;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.debug.PowerInfoSwitch;
import com.lorvidor.lazymelon.eventbus.SequenceEvent;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.base.BaseWebActivity;
import com.lorvidor.lazymelon.param.log.FeedBackEnter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.base.LoginKey;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/act/feedBackActivity")
public class FeedbackActivity extends BaseWebActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context.
     */
    public static void launch(Context context, boolean isFromCampaign) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("isFromCampaign", isFromCampaign);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private RelativeLayout rootLayout;
    private RelativeLayout keyboardLayout;
    private ImageView backButton;
    private EditText inputField;
    private ImageButton submitButton;
    private RelativeLayout titleBar;

    @Override
    protected void initView() {
        super.initView();

        rootLayout = (RelativeLayout) findViewById(R.id.rl_feedback_root);
        keyboardLayout = (RelativeLayout) findViewById(R.id.rl_feedback_root2);
        backButton = (ImageView) findViewById(R.id.iv_feedback_back);
        inputField = (EditText) findViewById(R.id.chat_et_bottom_input);
        submitButton = (ImageButton) findViewById(R.id.chat_comment_submit_buttons);
        titleBar = (RelativeLayout) findViewById(R.id.rl_feedback_title_bar);
        // Pushes the title bar down by the status bar height so it starts below the status bar.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        lp.setMargins(0, getStatusBarHeight(), 0, 0);
        titleBar.setLayoutParams(lp);

        controlKeyboardLayout(rootLayout, keyboardLayout);

        inputField.addTextChangedListener(inputWatcher);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is blank after trimming is rejected with a toast, while the text
                // actually sent keeps its original spacing.
                if (TextUtils.isEmpty(inputField.getText().toString().trim())) {
                    Toaster.show(FeedbackActivity.this, "输入内容不能为空");
                    return;
                } else if ("上上下下左右左右BABA".equals(inputField.getText().toString())) {
                    PowerInfoSwitch.setEnabled(!PowerInfoSwitch.isEnabled());
                    Toaster.show(FeedbackActivity.this,
                            PowerInfoSwitch.isEnabled() ? "已打开" : "已关闭");
                }
                sendFeedback(inputField.getText().toString());
                // Clearing the field fires the watcher, which disables the submit button again.
                inputField.setText("");
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void loadPageStart() {

    }

    @Override
    protected void loadDataError() {

    }

    @Override
    public int getCommonAudioResId() {
        return R.id.comment_audio_root;
    }

    @Override
    protected void initData() {
        EventLogger.getInstance().logEvent(new FeedBackEnter());
        // The status bar height is converted from pixels to dp and formatted into the %d of the
        // page address.
        loadUrl("https://h5.feedback.example/feedback_gc/?status_bar_height=%d&brand=v82",
                DensityUtil.px2dip(this, getStatusBarHeight()));
    }

    @Override
    protected LoginKey initLoginCallback() {
        return null;
    }

    @Override
    protected JsActionHandler initSelfAction() {
        return null;
    }

    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any character, even a space, enables the button. Whitespace-only text is caught
            // later by the submit handler.
            if (s != null && s.length() > 0) {
                submitButton.setImageResource(R.drawable.btn_comment_send_normal);
                submitButton.setEnabled(true);
            } else {
                submitButton.setImageResource(R.drawable.btn_comment_send_disabled);
                submitButton.setEnabled(false);
            }
        }
    };

    @Override
    protected String initLoginFrom() {
        return null;
    }

    private void onFeedbackExit() {
        EventBus.getDefault().post(new SequenceEvent(0));
        PrefsStore.setFeedbackShow(this, false);
    }

    private void sendFeedback(String content) {
        try {
            // The page receives {action: send_feedback, data:{content, content_type:"1"}} as a
            // serialized string argument.
            JSONObject datas = new JSONObject();
            datas.put("content", content);
            datas.put("content_type", "1");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "send_feedback");
            jsonObject.put("data", datas);
            mWebView.callHandler("response", new Object[]{jsonObject.toString()});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // This runs on every pause, including when the app goes to the background, not only when
        // the screen finishes.
        super.onPause();
        onFeedbackExit();
    }

    @Override
    protected void userLogined() {

    }

    @Override
    protected void userUnLogin() {

    }
}
