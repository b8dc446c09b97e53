/*
 * Shows a report screen where the user ticks report categories, optionally types a note, and sends
 * the report for a video or a chat target. onCreate reads the target and categories from the
 * launching intent, builds the views, and for type 0 fetches the video so that analytics events
 * can carry it. The category adapter posts messages through weakHandler, and handleWeakMessage
 * uses them to toggle the submit highlight. A press on the submit area runs submit, which
 * validates the input, builds a ReportAddReq and posts it through submitReport; on success it
 * shows a toast and closes the screen. Keyboard open and close events shift the scroll view's
 * bottom margin.
 */
package com.lorvidor.lazymelon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.adapter.ReportTypeListAdapter;
import com.lorvidor.lazymelon.chatgroup.view.EditTextWithScrollView;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.commonlib.StringFormatUtils;
import com.lorvidor.lazymelon.network.report.ReportAddReq;
import com.zalretor.android.lib.pip.req.video.one.VideoOneReq;
import com.lorvidor.lazymelon.param.log.ReportEnter;
import com.lorvidor.lazymelon.param.log.ReportEvent;
import com.lorvidor.lazymelon.param.log.chat.PrivateChatReportLog;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.AppInfoUtils;
import com.lorvidor.lazymelon.util.SoftKeyboardStateWatcher;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.utilView.NoScrollListView;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.util.AndroidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * The Route annotation registers this screen with ARouter under the given path; the listener
 * interface lets weakHandler deliver adapter messages to handleWeakMessage.
 */
@Route(path = "/act/userReport")
public class UserReportActivity extends BaseActivity implements WeakHandler.WeakMessageListener{


    View decorView;
    LinearLayout contentLayout;
    ScrollView scrollView;
    private static String TAG = UserReportActivity.class.getSimpleName();
    private ImageView backButton;
    private RelativeLayout submitLayout;
    private TextView submitText;
    private ArrayList<ReportItemData> categories;
    private ReportTypeListAdapter adapter;
    private NoScrollListView typeList;
    private EditTextWithScrollView otherEdit;
    private TextView otherText;
    InputMethodManager inputMethodManager;
    private boolean submitEnabled;
    private Pip pip;
    /**
     * Selects how vid is read, whether the video is fetched, and which log events fire; the values
     * tested here are 0, 2 and 23.
     */
    private int type = 0;
    /**
     * Always held as a string, even when the intent carried it as a long.
     */
    private String vid;
    private long toUid;
    private SoftKeyboardStateWatcher keyboardWatcher;
    private boolean isXgroup;
    /**
     * Filled by the requestVideo callback and stays null until a response with data arrives, so
     * earlier submits log no ReportEvent.
     */
    private VideoData video;

    /**
     * Stores vid as a string and sets is_xgroup to true, so onCreate reads vid with getStringExtra
     * whatever the type; to_uid is not set, so toUid becomes 0.
     */
    public static void start(int type, String vid, Context context, List<ReportItemData> categories) {

        Intent intent = new Intent(context, UserReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("category", (ArrayList) categories);
        bundle.putString("vid", vid);
        bundle.putInt("type", type);
        bundle.putBoolean("is_xgroup", true);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        pip = MainApplication.getInstance().getPipClient();

        setStatusBarTransparent();
        StatusBarUtils.setDarkStatusBar(getWindow());
        // Makes the window resize rather than pan when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (getIntent() == null) {
            finish();
            return;
        }

        toUid = getIntent().getLongExtra("to_uid", 0);
        type = getIntent().getIntExtra("type", 0);
        isXgroup = getIntent().getBooleanExtra("is_xgroup", false);

        // Type 23 and group launches carry vid as a string, and every other launch carries it as a
        // long.
        if (type == 23) {
            vid = getIntent().getStringExtra("vid");
        } else {
            if (isXgroup) {
                vid = getIntent().getStringExtra("vid");
            } else {
                // A long extra of 987 becomes "987"; a missing extra becomes "0".
                vid = String.valueOf(getIntent().getLongExtra("vid", 0));
            }
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        categories = bundle.getParcelableArrayList("category");
        submitEnabled = false;

        initViews();
        initKeyboardListener();
        initExtra();
        // Only type 0 fetches the video, and Long.parseLong needs vid to be numeric here.
        if (type == 0) {
            requestVideo(new VideoOneReq(Long.parseLong(vid)));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Injects ARouter-annotated fields from the new intent; the extras read in onCreate are
        // not read again.
        ARouter.getInstance().inject(this);
    }

    @SuppressLint("StringFormatInvalid")
    private void initViews() {
        backButton = findViewById(R.id.layout_back);
        AndroidUtil.setTouchDelegate(backButton, 100);
        submitLayout = findViewById(R.id.layout_submit);
        // Submit is wired through the touch listener rather than a click listener, so press
        // highlighting and dispatch happen together.
        submitLayout.setOnTouchListener(touchListener);
        submitText = findViewById(R.id.report_submit_text);
        typeList = findViewById(R.id.report_type_list);
        // The adapter receives weakHandler so that checking items can notify handleWeakMessage.
        adapter = new ReportTypeListAdapter(this, categories, weakHandler);
        typeList.setAdapter(adapter);
        otherEdit = findViewById(R.id.report_other_edit);
        otherText = findViewById(R.id.report_other_text);
        // The counter starts at a length of 0 before any typing.
        otherText.setText(getString(R.string.text_report_other, 0));
        scrollView = findViewById(android.support.design.R.id.scrollView);
        contentLayout = findViewById(R.id.report_content_layout);

        otherEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshes the character counter after every edit, including deletions.
                otherText.setText(getString(R.string.text_report_other, otherEdit.getText().length()));
            }
        });
    }

    /**
     * Checks that at least one category is selected and that the "other" item, if checked, has a
     * non-blank note; otherwise it shows a toast and sends nothing.
     */
    private void submit() {
        List<Integer> list = adapter.getCheckedKeys();
        String feedback = otherEdit.getText().toString();

        if (list.size() == 0) {
            Toaster.show(this, "请至少选择一个");
            return;
        } else {
            if (adapter.isOtherItemChecked()) {
                if (TextUtils.isEmpty(feedback.trim())) {
                    Toaster.show(this, "“其他”要备注原因哦～");
                    return;
                }
            }
        }
        // Collapses the checked keys into the single categories string the request carries.
        String categories = StringFormatUtils.joinIntegers(list);

        String channel = MainApplication.getInstance().getChannelName();
        ReportAddReq req = new ReportAddReq(vid,
                AppInfoUtils.getDeviceId(this), categories,
                channel, AppInfoUtils.getVersionName(),
                String.valueOf(AppInfoUtils.getVersionCode(this)),
                feedback, type);

        if (type == 23) {
            Map<String, String> map = new HashMap<>();
            map.put("vid", vid);
            map.put("from", "video");
            map.put("style", "send");
        } else {
            // The Send event needs the fetched video, so it is skipped while video is still null.
            if (this.video != null) {

                ReportEvent reportEvent = new ReportEvent(this.video,
                    EMConstant.FeedBackEventSource.Send);
                EventLogger.getInstance().logEvent(reportEvent);
            }
        }
        submitReport(req);
    }

    public void backOff(View view) {
        finish();
    }

    /**
     * Serializes the request with Gson and fetches the video asynchronously; errors are ignored,
     * leaving video null.
     */
    private void requestVideo(VideoOneReq req) {

        String json = new Gson().toJson(req);
        Call<BaseRsp> call = pip.getApi().getVideoOne(json);
        RspCall videoCallback = new RspCall(VideoData.class) {
            @Override
            public void onReturn(Object o) {
                handleResponse((RealRsp<VideoData>) o);
            }

            @Override
            public void onError(Throwable throwable) {
            }

            public void handleResponse(RealRsp<VideoData> realRsp) {

                // A response without data clears video, so later report events are skipped.
                if (realRsp.data != null) {
                    VideoData data = realRsp.data;
                    if (data != null) {

                        UserReportActivity.this.video = data;
                        ReportEnter reportEnter =
                            new ReportEnter(UserReportActivity.this.video, "video");
                        EventLogger.getInstance().logEvent(reportEnter);

                    } else {
                        UserReportActivity.this.video = null;
                    }
                } else {
                    UserReportActivity.this.video = null;
                }
            }
        };
        pip.asyncRequest(call, videoCallback);
    }


    /**
     * Posts the report as Gson JSON; the success path closes the screen, while the error path only
     * logs, so the user can retry.
     */
    private void submitReport(ReportAddReq req) {


        String json = new Gson().toJson(req);
        Call<BaseRsp> call = pip.getApi().addReport(json);
        RspCall reportCallback = new RspCall(Object.class) {
            @Override
            public void onReturn(Object o) {

                handleResponse((RealRsp<Object>) o);
            }

            public void handleResponse(RealRsp<Object> realRsp) {

                Toaster.show(mContext, "提交成功! 我们将于24小时内处理被举报内容");
                // Type 2 logs a private chat success event tagged with toUid.
                if (type == 2) {
                    PrivateChatReportLog log = new PrivateChatReportLog(EMConstant.ChatSource.Private, EMConstant.ChatStyle.success, toUid);
                    EventLogger.getInstance().logEvent(log);
                } else if (type == 23) {
                    Map<String, String> map = new HashMap<>();
                    map.put("vid", vid);
                    map.put("from", "video");
                    map.put("style", "success");
                }
                if (video != null) {
                    EventLogger.getInstance().logEvent(new ReportEvent(video,
                        EMConstant.FeedBackEventSource.Success));
                }

                // Closes the screen only after the events above have been logged.
                finish();
            }

            @Override
            public void onError(Throwable throwable) {

                Log.i(TAG, throwable.toString());
                // Logs the Fail event only when the video was fetched.
                if (video != null) {
                    EventLogger.getInstance().logEvent(new ReportEvent(video,
                        EMConstant.FeedBackEventSource.Fail));
                }
                if (type == 2) {
                    PrivateChatReportLog log = new PrivateChatReportLog(EMConstant.ChatSource.Private, EMConstant.ChatStyle.fail, toUid);
                    EventLogger.getInstance().logEvent(log);
                } else if (type == 23) {
                    Map<String, String> map = new HashMap<>();
                    map.put("vid", vid);
                    map.put("from", "video");
                    map.put("style", "fail");
                }
            }
        };
        pip.asyncRequest(call, reportCallback);
    }

    /**
     * Highlights the pressed area on ACTION_DOWN and acts on ACTION_UP, either going back or
     * calling submit.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.layout_submit) {
                        // Only the highlight depends on submitEnabled; ACTION_UP still calls
                        // submit, whose own checks reject an empty selection.
                        if (submitEnabled)
                            v.setBackgroundResource(R.color.gray_E0E0E0);
                    } else if (v.getId() == R.id.layout_back) {
                        v.setBackgroundResource(R.color.gray_E0E0E0);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    switch (v.getId()) {
                        case R.id.layout_back:
                            onBackPressed();
                            break;
                        case R.id.layout_submit:
                            submit();
                            break;
                    }
                    // Restores the white background after either action.
                    v.setBackgroundResource(R.color.white);
                    break;
            }
            // Returning true consumes every event, so the view's own click handling never runs.
            return true;
        }
    };

    private void initExtra() {
    }

    /**
     * Watches the soft keyboard and adjusts the scroll view's bottom margin so the edit text stays visible
     */
    private void initKeyboardListener() {
        // The watcher observes the content view, whose height changes because of the resize mode
        // set in onCreate.
        decorView = getWindow().getDecorView().findViewById(android.R.id.content);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboardWatcher = new SoftKeyboardStateWatcher(decorView, false);
        keyboardWatcher.setOnSoftKeyBoardStateChangeListener(new SoftKeyboardStateWatcher.OnSoftKeyBoardStateChangeListener() {
            @Override
            public void onStateChanged(boolean opened, int keyboardHeight) {
                if (opened) {
                    adjustForKeyboard(keyboardHeight);
                } else {
                    resetLayout();
                }
            }
        });
    }

    /**
     * Sets the scroll view's bottom margin from how far the keyboard reaches above the edit text's
     * top, minus twice the status bar height.
     */
    private void adjustForKeyboard(int keyboardHeight) {
        int[] location = new int[2];
        otherEdit.getLocationOnScreen(location);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // For example, with a keyboard of 800, a window height of 2000 and an edit top of 1500,
        // the result is 800 - 500 = 300; with a status bar of 60 the margin becomes 300 - 120 =
        // 180.
        int keyboardBottom = keyboardHeight - (getWindowRealWH().y - location[1]);
        params.bottomMargin = keyboardBottom - statusBarHeight * 2;
        scrollView.setLayoutParams(params);
    }

    private void resetLayout() {
        LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // Returns the margin to 0 when the keyboard closes, undoing adjustForKeyboard.
        lparam.bottomMargin = 0;
        scrollView.setLayoutParams(lparam);
    }

    /**
     * A field initializer runs during construction, so the handler exists before onCreate passes
     * it to the adapter.
     */
    private final WeakHandler weakHandler = new WeakHandler(this);

    @Override
    public void handleWeakMessage(Message msg) {

        Log.i(TAG, msg.what + "_" + adapter.getCheckedKeys());

        // Message 0 makes the adapter's checked keys decide whether submit shows as enabled; other
        // message codes are only logged.
        if (msg.what == 0) {

            if (adapter.getCheckedKeys().size() > 0) {
                submitEnabled = true;
                submitText.setTextColor(getResources().getColor(R.color.activity_title));
            } else {
                submitEnabled = false;
                submitText.setTextColor(getResources().getColor(R.color.activity_title_right));
            }
        }
    }
}
