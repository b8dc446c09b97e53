/*
 * The settings screen. It loads the push-notification state from the server and lets the user
 * change it, showing the cache size with a confirm popup to clear it, the installed version with a
 * manual update check, policy pages, account deletion and security, logout, and a secret-menu
 * entry. Every network call builds a Retrofit call from networkPip's API, usually with a
 * Gson-serialized JSON body, and passes it to asyncRequest with an RspCall holding the success and
 * error callbacks. The pushRequesting flag is shared by the push calls and the switch's click
 * delegate, so the user cannot toggle while a push request is pending. onCreate must obtain
 * networkPip before initViews, because initViews already sends a request.
 */
package com.lorvidor.lazymelon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lorvidor.lazymelon.activity.CommonWebViewActivity;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.StringFormatUtils;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.WebViewCleaner;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.network.NullReq;
import com.lorvidor.lazymelon.network.app.CheckLatestReq;
import com.lorvidor.lazymelon.network.app.CheckLatestRsp;
import com.lorvidor.lazymelon.network.push.PushSwitchReq;
import com.lorvidor.lazymelon.param.AppData;
import com.lorvidor.lazymelon.param.log.ClearCache;
import com.lorvidor.lazymelon.param.log.PushSwich;
import com.lorvidor.lazymelon.param.log.UpdateEvent;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.DialogHelper;
import com.lorvidor.lazymelon.uikit.dialog.NoOpClickListener;
import com.lorvidor.lazymelon.uikit.widget.BasePopup;
import com.lorvidor.lazymelon.uikit.widget.Switch;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.AppInfoUtils;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.utilView.TouchWebview;
import com.lorvidor.lazymelon.utilView.UpdateAppDialog;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.eventbus.LoginOutEvent;
import com.zalretor.android.lib.util.AndroidUtil;
import com.zalretor.android.lib.util.FileUtil;
import com.zalretor.login.LoginManager2;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered with ARouter under this path, so callers can open the screen by path through
 * ARouter.getInstance().build(...).navigation().
 */
@Route(path = "/act/userSettingActivity")
public class UserSettingActivity extends BaseActivity {


    /**
     * Its checked state changes in two ways: the user taps it, or the code sets it from server
     * responses. The code detaches pushSwitchListener while it applies a server value.
     */
    private Switch pushSwitch;
    private RelativeLayout clearCacheLayout;
    private TextView clearCacheSizeText;

    private RelativeLayout checkNewLayout;
    private TextView latestVersionText;
    private UpdateAppDialog updateDialog;

    private RelativeLayout userPolicyLayout;
    private RelativeLayout privacyPolicyLayout;

    private RelativeLayout accountDestroyLayout;
    private RelativeLayout accountSecurityLayout;

    private ImageView backImage;
    private LinearLayout rootLayout;
    private RelativeLayout titleLayout;

    /**
     * At most one popup is kept here; the touch handler dismisses and drops the previous one
     * before it creates a new one.
     */
    private ClearCachePopup clearCachePopup;
    /**
     * Every request on this screen goes through this client.
     */
    private Pip networkPip;
    RelativeLayout layoutSecretMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because initViews calls loadPushSwitch, which uses
        // networkPip.
        networkPip = MainApplication.getInstance().getPipClient();
        setContentView(R.layout.activity_setting);
        setStatusBarTransparent(true);
        initViews();
        initData();
        // Runs after initViews because it writes to clearCacheSizeText. It also starts the
        // version-label request.
        refreshCacheSize();
        // The secret-menu row is revealed only when the channel name equals "localtest". This must
        // follow initViews, which assigns layoutSecretMode.
        if (isLocalTest()){
            showSecretMode();
        }
    }

    private View maskView;
    private LinearLayout.LayoutParams maskLayoutParams;
    /**
     * Finds and wires every row, starts the push-state request, and attaches listeners in an order
     * that keeps the initial load from sending an update back.
     */
    private void initViews(){
        // The mask is a full-window black overlay at alpha 128 of 255, about half opacity. It is
        // added on top of the content view and starts hidden.
        maskLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        maskView = new View(this);
        maskView.setBackgroundColor(Color.argb(128,0,0,0));
        maskView.setVisibility(View.GONE);
        getWindow().addContentView(maskView,maskLayoutParams);

        rootLayout = findViewById(R.id.root);
        titleLayout = findViewById(R.id.layout_setting_title);
        backImage = findViewById(R.id.layout_back);
        AndroidUtil.setTouchDelegate(backImage, 100);

        pushSwitch = findViewById(R.id.setting_push_switch);
        // Block user toggling while a push switch request is in flight
        pushSwitch.setClickDelegate(new Switch.ClickDelegate() {
            @Override
            public boolean shouldIntercept() {
                return pushRequesting;
            }
        });
        if(sharedPreferences.contains("push_switch") && sharedPreferences.contains("push_switch")){
            sharedPreferences.getBoolean("push_switch", true);
        }
        // The request starts before the change listener is attached below. Its success callback
        // also detaches the listener while it sets the switch, so applying the server value never
        // triggers updatePushSwitch.
        loadPushSwitch();
        pushSwitch.setOnCheckedChangeListener(pushSwitchListener);
        clearCacheLayout = findViewById(R.id.layout_set_clear_cache);
        // Clear cache, update check, account deletion, account security and logout rows share
        // menuTouchListener. That listener casts v to RelativeLayout, so each of these rows must
        // be one. The policy rows use a click listener instead.
        clearCacheLayout.setOnTouchListener(menuTouchListener);
        clearCacheSizeText = findViewById(R.id.setting_clear_cache_size);
        checkNewLayout = findViewById(R.id.layout_set_check_new);
        checkNewLayout.setOnTouchListener(menuTouchListener);
        latestVersionText = findViewById(R.id.setting_version_new);
        userPolicyLayout = findViewById(R.id.layout_set_user_policy);
        userPolicyLayout.setOnClickListener(policyClickListener);
        accountDestroyLayout = findViewById(R.id.layout_account_destroy);
        accountDestroyLayout.setOnTouchListener(menuTouchListener);
        accountSecurityLayout = findViewById(R.id.layout_set_account_security);
        accountSecurityLayout.setOnTouchListener(menuTouchListener);

        privacyPolicyLayout = findViewById(R.id.layout_set_privacy_policy);
        privacyPolicyLayout.setOnClickListener(policyClickListener);

        RelativeLayout logoutLayout = findViewById(R.id.layout_logout);
        // The logout row is shown only for a logged-in user, and it is checked once at creation.
        logoutLayout.setVisibility(UserInfoManager.isLogin(this) ? View.VISIBLE : View.GONE);
        logoutLayout.setOnTouchListener(menuTouchListener);

        initSecretMode();
    }

    /**
     * True only when the application's channel name equals "localtest". Public and static, so it
     * can be called without an instance.
     */
    public static boolean isLocalTest(){
        return TextUtils.equals(MainApplication.getInstance().getChannelName(), "localtest");
    }

    /**
     * Only wires the click to SecretMenuActivity; the row stays hidden unless showSecretMode runs.
     */
    private void initSecretMode(){
        layoutSecretMode = findViewById(R.id.layout_secret_mode);
        layoutSecretMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecretMenuActivity.start(UserSettingActivity.this);
            }
        });
    }

    private void showSecretMode(){
        layoutSecretMode.setVisibility(View.VISIBLE);
    }

    public void backOff(View v){
        finish();
    }


    /**
     * Also triggers loadLatestVersion, so each refresh updates both the cache size and the version
     * label.
     */
    private void refreshCacheSize(){
        loadLatestVersion();
        // Shown when computing the total cache size throws. The exception is only logged.
        String cacheSize = "0M";
        try {
            cacheSize = FileUtil.getInstance().getTotalCacheSize();
        } catch (Exception e) {
            Log.e("UserSettingActivity", e.toString());
        }
        clearCacheSizeText.setText(cacheSize);
    }

    private void loadLatestVersion() {
        // Sends the channel name and the installed vApp value. checkUpdate sends null for the
        // second argument.
        CheckLatestReq checklatest = new CheckLatestReq(MainApplication.getInstance().getChannelName(), AppData.getInstance(this).getvApp());
        String json = new Gson().toJson(checklatest);
        retrofit2.Call<BaseRsp> latestVersionCall = networkPip.getApi().fetchLatestVersion(json);
        RspCall rspCall = new RspCall<RealRsp<CheckLatestRsp>>(CheckLatestRsp.class) {
            @Override
            public void onReturn(RealRsp<CheckLatestRsp> result) {
                // In every outcome, including onError, the label shows "v" followed by the
                // installed version name; the response data does not change the text.
                CheckLatestRsp data = result.data;
                if(data == null){
                    latestVersionText.setText("v" + AppInfoUtils.getVersionName(MainApplication.getInstance()));
                }else {
                    latestVersionText.setText("v" + AppInfoUtils.getVersionName(MainApplication.getInstance()));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                latestVersionText.setText("v" + AppInfoUtils.getVersionName(MainApplication.getInstance()));
            }
        };
        // The request is asynchronous, so the label keeps its layout value until a callback runs.
        networkPip.asyncRequest(latestVersionCall, rspCall);
    }

    private void initData() {
    }


// ---------------------------------------------   Switch 开关  start -------------------------------------------

    private CompoundButton.OnCheckedChangeListener pushSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        // commit writes the preference synchronously before the event is logged and the server
        // update is sent. The local preference therefore changes even if the server call later
        // fails.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("push_switch", isChecked);
            editor.commit();
            EventLogger.getInstance().logEvent(new PushSwich(isChecked ?EMConstant.PushSwitchSource.ON:EMConstant.PushSwitchSource.OFF));
            // The server takes the state as a string: checked becomes "1", unchecked becomes "0".
            updatePushSwitch(isChecked ? "1" : "0");

        }
    };
// ---------------------------------------------   Switch 开关  end -------------------------------------------

// ---------------------------------------------   menu item 点击事件 start---------------------------------------------

    private View.OnTouchListener menuTouchListener = new View.OnTouchListener() {
        // Gives press feedback: gray on ACTION_DOWN, and back to white on ACTION_UP or
        // ACTION_CANCEL. The row's action runs only on ACTION_UP.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    ((RelativeLayout) v).setBackgroundColor(getResources().getColor(R.color.gray_E0E0E0));
                    break;
                }
                // The action fires on any ACTION_UP this view receives, even if the finger has
                // moved off the row. A cancelled gesture only restores the background.
                case MotionEvent.ACTION_UP: {
                    switch (v.getId()) {
                        case R.id.layout_set_clear_cache:
                            // Replacing the old popup keeps a second one from stacking on top when
                            // the row is tapped again.
                            if (clearCachePopup != null) {
                               clearCachePopup.dismiss();
                               clearCachePopup = null;
                            }
                            clearCachePopup = new ClearCachePopup(UserSettingActivity.this);
                            clearCachePopup.show();
                            break;
                        case R.id.layout_set_check_new:
                            // The manual-source event is logged before the request goes out,
                            // whatever the result.
                            EventLogger.getInstance().logEvent(new UpdateEvent(EMConstant.UpdateEventSource.Manual));
                            checkUpdate();
                            break;
                        case R.id.layout_account_destroy:
                            CommonWebViewActivity.start("https://h5.vendor.example/cancel");
                            break;
                        case R.id.layout_logout:
                            // logout runs only from onConfirmClick. NoOpClickListener supplies the
                            // other callbacks, so cancelling does nothing.
                            DialogHelper.createAlert("退出登录？", "躺着就能看的精彩实拍，确定退出吗？", "取消", "确认")
                                    .setIconRes(R.drawable.popup_icon_logout)
                                    .setIconVisibility(View.VISIBLE)
                                    .show(new NoOpClickListener() {
                                        @Override
                                        public void onConfirmClick(View view, DialogFragment dialogFragment) {
                                            logout();
                                        }
                                    })
                                    .showDialog(getSupportFragmentManager());
                            break;
                        case R.id.layout_set_account_security:
                            // Opens the route "/act/rnActivity" with moduleName "account" through
                            // ARouter, then reports the click.
                            ARouter.getInstance().build("/act/rnActivity")
                            .withString("moduleName","account")
                            .navigation();
                            LogReporter.getInstance().reportEvent("account_security_clk","");
                            break;
                    }
                    ((RelativeLayout) v).setBackgroundColor(getResources().getColor(R.color.white));
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    ((RelativeLayout) v).setBackgroundColor(getResources().getColor(R.color.white));
                    break;
                }

            }
            // Returning true consumes every event, so these rows never also fire an
            // OnClickListener.
            return true;
        }
    };

    private View.OnClickListener policyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps judged too fast by CommonHelper.isRapidClick are dropped before the row is
            // disabled.
            if (CommonHelper.isRapidClick()) {
                return;
            }
            // The row stays disabled until openPolicy re-enables it after starting the page.
            v.setEnabled(false);
            switch (v.getId()) {
                case R.id.layout_set_user_policy: {
                    // Type 1 opens the user agreement and type 3 the privacy policy.
                    openPolicy(v, 1);
                    break;
                }
                case R.id.layout_set_privacy_policy: {
                    openPolicy(v, 3);
                    break;
                }
            }
        }
    };

    // ---------------------------------------------   menu item 点击事件 end -------------------------------------

    private void clearWebCache(){
       // A temporary TouchWebview exists only to call clearCache(true); WebViewCleaner.destroy
       // then releases it.
       TouchWebview touchWebview = new TouchWebview(this);
       touchWebview.clearCache(true);
       WebViewCleaner.destroy(touchWebview);
    }

    /**
     * Calls the logout endpoint with an empty JSON object. Local logout steps run only after the
     * server confirms.
     */
    private void logout(){
        retrofit2.Call<BaseRsp> mResult = networkPip.getApi().logoutAccount("{}");
        RspCall rspCall = new RspCall<RealRsp<Object>>(Object.class) {
            @Override
            public void onReturn(RealRsp<Object> result) {
                // The shared URL in EMConstant is reset so nothing from this session remains
                // there.
                EMConstant.currentShareUrl = "";
                // Passes result 1 to LoginManager2, then posts LoginOutEvent on the default
                // EventBus for subscribers before the screen closes.
                LoginManager2.getInstance().dispatchLoginResult(1);

                EventBus.getDefault().post(new LoginOutEvent());
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                // On failure the user stays logged in, the screen stays open, and a retry message
                // is shown.
                Toaster.show(UserSettingActivity.this, "退出失败，请重试");
            }
        };
        networkPip.asyncRequest(mResult, rspCall);
    }

    /**
     * Set true just before each push request is sent, and cleared in both callbacks of that
     * request. While it is true, the switch's click delegate intercepts user taps.
     */
    private boolean pushRequesting;
    /**
     * Fetches the server's push state with a body made from an empty NullReq.
     */
    private void loadPushSwitch(){
        String json = new Gson().toJson(new NullReq());
        retrofit2.Call<BaseRsp> mResult = networkPip.getApi().queryPushSwitch(json);
        RspCall rspCall = new RspCall<RealRsp<Object>>(Object.class) {
            @Override
            public void onReturn(RealRsp<Object> result) {
                String code = result.code;
                // The response data is read only when the code equals "A0000"; otherwise the
                // switch keeps its current state.
                if("A0000".equals(code)) {
                    // The data is requested as Object, so Gson delivers the JSON object as a
                    // LinkedTreeMap, and it is read by key.
                    LinkedTreeMap<Object, Object> object = (LinkedTreeMap<Object, Object>) result.data;
                    String status = object.get("res_status").toString();
                    pushSwitch.setOnCheckedChangeListener(null);
                    // Example: a res_status of "1" checks the switch, and any other string
                    // unchecks it. Detaching the listener around this keeps the change from being
                    // sent back to the server.
                    pushSwitch.setChecked("1".equals(status));
                    pushSwitch.setOnCheckedChangeListener(pushSwitchListener);
                }
                // Cleared on both paths so the switch is not left blocked after a failure.
                pushRequesting = false;
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                pushRequesting = false;
            }
        };
        pushRequesting = true;
        networkPip.asyncRequest(mResult, rspCall);
    }

    /**
     * Sends the new state ("1" or "0") chosen by the user, then brings the switch in line with the
     * result.
     */
    private void updatePushSwitch(final String status){
        String json = new Gson().toJson(new PushSwitchReq(status));
        retrofit2.Call<BaseRsp> mResult = networkPip.getApi().updatePushSwitch(json);
        RspCall rspCall = new RspCall<RealRsp<Object>>(Object.class) {
            @Override
            public void onReturn(RealRsp<Object> result) {
                // Sets the switch to the requested state; the listener stays attached here.
                pushSwitch.setChecked("1".equals(status));
                pushRequesting = false;
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                pushSwitch.setOnCheckedChangeListener(null);
                // Reverts the switch. Example: for status "1", "0".equals("1") is false, so the
                // switch goes back to unchecked. The listener is detached so the revert is not
                // sent as a new update.
                pushSwitch.setChecked("0".equals(status));
                pushSwitch.setOnCheckedChangeListener(pushSwitchListener);
                pushRequesting = false;
            }
        };
        // Set before sending so a tap during the request is intercepted.
        pushRequesting = true;
        networkPip.asyncRequest(mResult, rspCall);
    }


    // ---------------------------------------------   协议相关 start -------------------------------------

    private void openPolicy(View view, int type) {
        // Maps a type to a page URL and title: 1 is the user agreement, 2 is a content agreement
        // shown under the user-agreement title, and 3 is the privacy policy.
        switch (type) {
            case 1: {
                String url = "https://license.vendor.example/agreement-4.0.0_gc.html?brand=v82";
                openAgreement(url, getString(R.string.text_user_agreement));
                break;
            }
            case 2: {
                String url = "https://www.vendor.example/ContentAgreement.html?brand=v82";
                openAgreement(url, getString(R.string.text_user_agreement));
                break;
            }
            case 3: {
                String url = "https://license.vendor.example/privacy_gc.html?brand=v82";
                openAgreement(url, getString(R.string.text_privacy_policy));
                view.setEnabled(true);
                break;
            }
        }
        // Re-enables the row that policyClickListener disabled, for every type, including ones
        // with no case.
        view.setEnabled(true);
    }

    /**
     * UserAgreementActivity receives the URL under the extra key "data" and the title under
     * "title".
     */
    private void openAgreement(String url, String title) {
        Intent intent = new Intent(UserSettingActivity.this, UserAgreementActivity.class);
        intent.putExtra("data", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    // ---------------------------------------------   协议相关 end -------------------------------------

    // ---------------------------------------------   检测升级相关 start -------------------------------------
    private void checkUpdate() {
        // A null second argument, unlike loadLatestVersion, which sends the installed vApp.
        CheckLatestReq checklatest = new CheckLatestReq(MainApplication.getInstance().getChannelName(), null);
        String json = new Gson().toJson(checklatest);
        retrofit2.Call<BaseRsp> latestVersionCall = networkPip.getApi().fetchLatestVersion(json);
        RspCall rspCall = new RspCall<RealRsp<CheckLatestRsp>>(CheckLatestRsp.class) {
            @Override
            public void onReturn(RealRsp<CheckLatestRsp> result) {
                CheckLatestRsp data = result.data;
                // A null response and a passing isAboveThreshold check on (server version, local
                // vApp) both show the "already the latest version" toast; only the remaining case
                // opens the update dialog.
                if(data == null){
                    Toaster.show(UserSettingActivity.this, "当前已经是最新版本");
                }else if(StringFormatUtils.isAboveThreshold(mContext, data.getVersion(), AppData.getInstance(mContext).getvApp())){
                    Toaster.show(UserSettingActivity.this, "当前已经是最新版本");
                }else {
                    // The dialog is kept in a field so onActivityResult can forward results to it.
                    updateDialog = new UpdateAppDialog(UserSettingActivity.this, data);
                    // Cancelling the dialog logs an update event with the Cancel source.
                    updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                           EventLogger.getInstance().logEvent(new UpdateEvent(EMConstant.UpdateEventSource.Cancel));
                        }
                    });
                    // The response can arrive after the activity has started finishing; showing a
                    // dialog then is skipped.
                    if (!isFinishing()){
                        updateDialog.show();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }

        };
        networkPip.asyncRequest(latestVersionCall, rspCall);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is forwarded, and only when an update dialog has been created.
        if (requestCode == 100  && updateDialog != null) {
            updateDialog.handleActivityResult();
        }
    }

    // ---------------------------------------------   检测升级相关 end -------------------------------------
    public class ClearCachePopup extends BasePopup{

        /**
         * An inner (non-static) class of the activity, so its buttons can reach clearCacheSizeText
         * and clearWebCache. Its content comes from getLayoutId.
         */
        public ClearCachePopup(Activity activity) {
            super(activity);
        }

        @Override
        protected View createContentView() {
            return super.createContentView();
        }

        @Override
        protected void onContentCreated(View contentView) {
            super.onContentCreated(contentView);
            // Confirm clears the old video cache and then the WebView cache, shows the done toast,
            // logs the event, and closes the popup.
            contentView .findViewById(R.id.layout_clear_cache_confirm)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FileUtil.getInstance().clearOldVideoCache();
                            // The label is set to "0M" directly instead of being recomputed with
                            // getTotalCacheSize.
                            clearCacheSizeText.setText("0M");
                            clearWebCache();
                            Toaster.show(UserSettingActivity.this, UserSettingActivity.this.getResources().getString(R.string.clear_cache_done));
                            EventLogger.getInstance().logEvent(new ClearCache());
                            dismiss();
                        }
                    });
            // Cancel only closes the popup and leaves the cache and label unchanged.
            contentView.findViewById(R.id.layout_clear_cache_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

        }

        @Override
        protected int getLayoutId() {
            // BasePopup inflates this layout, which must contain the confirm and cancel views
            // looked up in onContentCreated.
            return R.layout.popup_clear_cache_confirm;
        }
    }
}
