/*
 * Campaign web screen reachable through the "/act/campaign" route or through start/startWithTag.
 * It loads the "url" extra through getActivityUrl together with the static sourceTag, loads again
 * when a new intent arrives, and after login reloads the current page unless the presenter has a
 * refresh pending. It also forwards MatchChangeEvent to the page as "match_change". startWithTag
 * writes the static loginSource and sourceTag before launching, and the instance reads them later.
 */
package com.lorvidor.lazymelon.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chat.MatchSelect;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.base.BaseWebActivity;
import com.lorvidor.lazymelon.param.log.ActivityPopLog;
import com.lorvidor.lazymelon.util.EMConstant.LoginPageSource;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.analysis.analyzer.SensorCollector;
import com.zalretor.login.base.LoginKey;

import org.greenrobot.eventbus.Subscribe;

/**
 * 活动界面
 */

@Route(path = "/act/campaign")
public class CampaignActivity extends BaseWebActivity {
    /**
     * Static and shared by all instances; each start call overwrites it, and start() sets it to
     * null.
     */
    protected static String sourceTag;
    protected static LoginPageSource loginSource;
    private String url;

    public static void start(String url, LoginPageSource source) {
        startWithTag(url, source, null);
    }

    public static void startWithTag(String url, LoginPageSource source, String tag) {
        // The literal URL "gcMain" starts the "groupchat_activity" sensor collection before
        // launch; the isEmpty check comes first, so a null url never reaches equals.
        if (!TextUtils.isEmpty(url) && url.equals("gcMain")) {
            //群聊广场埋点
            SensorCollector.getInstance(MainApplication.getInstance()).startCollect(MainApplication.getInstance(),"groupchat_activity");
        }
        loginSource = source;
        sourceTag = tag;
        Intent intent = new Intent(MainApplication.getInstance(), CampaignActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(intent);

    }

    @Override protected void userLogined() {

    }

    @Override protected void userUnLogin() {

    }

    @Override protected void initData() {
        // The dialog is shown before the first load begins.
        showDialog();
        loadIntentUrl(getIntent());
    }

    @Override protected String initLoginFrom() {
        return (loginSource == null ? LoginPageSource.feed : loginSource).toString();
    }

    @Override protected LoginKey initLoginCallback() {
        return new LoginKey() {
            @Override public void onLoginSuccess() {
                super.onLoginSuccess();
                // When a refresh is pending, the flag is cleared and no reload happens; otherwise
                // the current URL is loaded again through getReloadUrl.
                if (!mPresenter.isRefreshPending()) {
                    if (mWebView != null) {
                        mWebView.loadUrl(getReloadUrl(mWebView.getUrl()));
                    }
                } else {
                    mPresenter.setRefreshPending(false);
                }
            }
        };
    }

    @Override protected void loadDataError() {
        // Logs the failure and keeps the screen open.
        EventLogger.getInstance().logEvent(new ActivityPopLog("activity_erro"));
    }

    @Override protected void loadPageStart() {
        // The Splash branch does nothing; only the wallet source starts the "wallet" collection.
        if (loginSource == LoginPageSource.Splash) {
        } else if (loginSource == LoginPageSource.wallet) {
            SensorCollector.getInstance(MainApplication.getInstance()).startCollect(MainApplication.getInstance(),"wallet");
        }
    }

    @Override protected JsActionHandler initSelfAction() {
        // Returning null means this screen adds no actions of its own for the page.
        return null;
    }

    @Override protected int getContentView() {
        return R.layout.activity_web;
    }

    @Override public int getCommonAudioResId() {
        return R.id.comment_audio_root;
    }

    private void loadIntentUrl(Intent intent) {
        url = intent.getStringExtra("url");
        // Reads the static sourceTag at load time, so a reload from a new intent uses whatever tag
        // the latest start call wrote.
        mWebView.loadUrl(getActivityUrl(url, sourceTag));
    }

    /**
     * Runs when an existing instance receives a new intent; the new URL replaces the current page.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            loadIntentUrl(intent);
        }
    }

    /**
     * Wraps event.selection in a MatchSelect, serializes it with Gson and sends it to the page as
     * action "match_change" with code "A0000".
     */
    @Subscribe
    public void onEvent(MatchChangeEvent event) {
        MatchSelect matchSelect = new MatchSelect(event.selection);
        Gson gson = new Gson();
        callJsHandler("match_change", "A0000", gson.toJson(matchSelect));
    }
}
