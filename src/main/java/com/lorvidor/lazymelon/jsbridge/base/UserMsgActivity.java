/*
 * Hosts one of two web pages, chosen by the "isStoredList" extra. The message page is built from a
 * URL template filled with the status bar height, comment and like counts, message type, user id
 * and app version. The follow page is built from uid, focus uid, nickname, source and from extras.
 * initData loads the page first, and the login callback reloads the same page with the newly
 * logged-in user id. In message mode, an unlogged user triggers a JS "getLoginState" call. The
 * activity adds no action handler of its own, since initSelfAction returns null.
 */
package com.lorvidor.lazymelon.jsbridge.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.base.LoginKey;

@Route(path = "/act/userMsgActivity")
public class UserMsgActivity extends BaseWebActivity {
    /**
     * Extra key under which launchWithSource stores the route source; it is a public mutable
     * static, not a constant.
     */
    public static String pageSourceKey = "WEB_PAGE_SOURCE_KEY";

    private boolean storedListMode;
    private String uid;
    private String nickname;
    private String source;
    private String from;
    private String focusUid;

    private String messageUrl;
    private int commentCount;
    private int likeCount;
    private int msgType = 0;



    /**
     * @param source 路由来源
     */
    public static void launchWithSource( String source, Bundle bundle){
        Intent intent = new Intent(MainApplication.getInstance().getApplicationContext(), UserMsgActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bundle.putString(pageSourceKey, source);
        intent.putExtras(bundle);
        MainApplication.getInstance().getApplicationContext().startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    protected JsActionHandler initSelfAction() {
        return null;
    }

    @Override
    protected void initData() {

        // Read once here; the login reload reuses these stored counts and does not read them
        // again.
        commentCount = MainApplication.getInstance().getCommentCount();
        likeCount = MainApplication.getInstance().getLikeCount();

        storedListMode = getIntent().getBooleanExtra("isStoredList", false);

        if (!storedListMode) {
            Intent intent = getIntent();
            if (intent != null) {
                msgType = intent.getIntExtra("msg_type", 0);
            }

            // This local shadows the uid field, which stays unset in message mode. A null id
            // becomes "" because %s would otherwise print "null".
            final String uid = UserInfoManager.getUserId(this);
            // The result is kept as a format template, so the login callback can fill it again. It
            // must accept four ints, one string and one int, in that order.
            messageUrl = getWebUrl("myMessageGC", "sample-host.example/myMessageGC/",
                                "?status_bar_height=%d&comment_count=%d&like_count=%d&msg_type=%d&uid=%s&vapp=%d");
            if (mWebView != null) {
                final String url = String.format(messageUrl,
                        DensityUtil.pxToDp(this, getStatusBarHeight()),
                        commentCount,
                        likeCount,
                        msgType,
                        uid == null ? "" : uid,
                        MainApplication.getInstance().getVersionCode()
                );
                mWebView.loadUrl(url);
            }
        } else {

            // The dialog is shown only in list mode, before the follow page loads.
            showDialog();

            uid = getIntent().getStringExtra("uid");
            focusUid = getIntent().getStringExtra("focusuid");
            nickname = getIntent().getStringExtra("nickname");
            source = getIntent().getStringExtra("source");
            from = getIntent().getStringExtra("from");

            if (mWebView != null) {
                // Each text value is Uri.encode'd, so spaces or '&' in a nickname cannot break the
                // query string.
                String url = String.format("https://h5.sample-host.example/followGC/?status_bar_height=%d&uid=%s&focusuid=%s&nick_name=%s&source=%s&from=%s&vapp=%d&brand=v82",
                        DensityUtil.pxToDp(this, getStatusBarHeight()), Uri.encode(uid), Uri.encode(focusUid), Uri.encode(nickname), Uri.encode(source), Uri.encode(from), MainApplication.getInstance().getVersionCode());
                mWebView.loadUrl(url);
            }
        }
    }

    @Override
    protected void loadPageStart() {

    }

    @Override
    protected void loadDataError() {

    }

    @Override
    protected String initLoginFrom() {
        return EMConstant.LoginPageSource.notice.toString();
    }

    @Override
    protected LoginKey initLoginCallback() {
        return new LoginKey() {
            @Override
            public void onLoginSuccess() {
                super.onLoginSuccess();
                if (!storedListMode){
                    if (mWebView != null) {
                        // Rebuilt with the logged-in user's id in place of the one read at start;
                        // counts and msgType are the values stored earlier.
                        String url = String.format(messageUrl,
                                DensityUtil.pxToDp(UserMsgActivity.this, getStatusBarHeight()),
                                commentCount,
                                likeCount,
                                msgType,
                                UserInfoManager.getUserId(UserMsgActivity.this),
                                MainApplication.getInstance().getVersionCode()
                        );
                        mWebView.loadUrl(url);
                    }
                } else if (mWebView != null) {
                    // In list mode, the uid parameter becomes the logged-in user's id, not the
                    // "uid" extra read in initData.
                    String url = String.format("https://h5.sample-host.example/followGC/?status_bar_height=%d&uid=%s&focusuid=%s&nick_name=%s&source=%s&from=%s&vapp=%d&brand=v82",
                            DensityUtil.pxToDp(UserMsgActivity.this, getStatusBarHeight()),
                            Uri.encode(UserInfoManager.getUserId(UserMsgActivity.this)),
                            Uri.encode(focusUid),
                            Uri.encode(nickname),
                            Uri.encode(source), Uri.encode(from), MainApplication.getInstance().getVersionCode());
                    mWebView.loadUrl(url);
                }
            }
        };
    }

    @Override
    protected void userUnLogin() {
        // Only message mode asks the page about login state; list mode does nothing.
        if (!storedListMode) {
            if (mWebView != null) {
                mWebView.callJs("getLoginState", new Object[]{""});
            }
        }
    }

    @Override
    protected void userLogined() {
    }

    @Override
    protected void initView() {
        super.initView();
        setDrawDuringWindowsAnimating(mWebView);
    }

    @Override
    public int getCommonAudioResId() {
        return R.id.comment_audio_root;
    }
}
