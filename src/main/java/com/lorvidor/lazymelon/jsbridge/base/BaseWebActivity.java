/*
 * Abstract activity that hosts a TouchWebview and sends page JavaScript requests to a
 * JsActionDispatcher presenter. onCreate inflates the subclass layout, registers with EventBus and
 * calls initView. It then calls initData at once when online, or later when the network-error view
 * is tapped with a connection present. initView builds the handler chain and attaches a
 * JsApiBridge, whose requests are posted to the main thread for dispatch. Native events such as
 * keyboard height, the back key and recorder state go back to the page as one JSON "response" call
 * carrying action, code and data.
 */
package com.lorvidor.lazymelon.jsbridge.base;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.WebViewCleaner;
import com.lorvidor.lazymelon.eventbus.SilentEvent;
import com.lorvidor.lazymelon.fragment.CommonAudioRecordFragment;
import com.lorvidor.lazymelon.jsbridge.JsBridgeWebView;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.action.JsBridgeActionHandler;
import com.lorvidor.lazymelon.jsbridge.action.JsBridgeHandler;
import com.lorvidor.lazymelon.jsbridge.action.WebActionHandler;
import com.lorvidor.lazymelon.jsbridge.api.JsApiBridge;
import com.lorvidor.lazymelon.jsbridge.cache.OfflineSourceCache;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.lorvidor.lazymelon.jsbridge.callback.JsHandler;
import com.lorvidor.lazymelon.jsbridge.callback.WebViewBridge;
import com.lorvidor.lazymelon.jsbridge.util.FileChooser;
import com.lorvidor.lazymelon.jsbridge.util.WebUtils;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.app.BaseMVPActivity;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.dialog.LoadingDialog;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.utilView.TouchWebview;
import com.zalretor.android.jarvis.R;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.zalretor.login.base.LoginKey;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * web容器
 */

public abstract class BaseWebActivity extends BaseMVPActivity<JsActionDispatcher>
        implements WebViewBridge {

    /**
     * Inflated from getContentView in onCreate, and also the view whose global layouts are watched
     * for keyboard changes.
     */
    protected View             root;                           //根布局
    protected TouchWebview mWebView;                        //webview
    protected ViewGroup netError;                           //无网加载view
    protected ViewGroup audioRoot;                          //音频频

    private static final String WEB_LOADING   = "web_loading";
    private SimpleDialog        loadingDialog;                 // loading
    private SimpleDialog        webProgressDialog;
    protected Handler           mainHandler   = new Handler(Looper.getMainLooper());
    /**
     * Filled in initView in a fixed order, handed to the presenter, and cleared in onDestroy.
     */
    private List<JsActionHandler>            interceptors  = new ArrayList<>();
    protected Pip               pip;
    /**
     * When true, both the back key and the finish swipe are sent to the page as key_back instead
     * of closing the activity.
     */
    public boolean              isRegistKeyBack = false;
    /**
     * Read by initView, so it must be set before initView runs (for example in beforeViewInit) to
     * have an effect; the same holds for isSupportNetError.
     */
    protected boolean           isHavaRecordFeature = false;
    protected boolean   isSupportNetError = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        // Runs before the layout is inflated; the default only fetches the Pip client.
        beforeViewInit();
        root = LayoutInflater.from(this).inflate(getContentView(), null);
        setContentView(root);
        StatusBarUtils.setDarkStatusBar(getWindow());
        // Unregistered in onDestroy; closePage receives SilentEvent through this registration.
        EventBus.getDefault().register(this);
        initView();
        // Without a connection initData is deferred: a tap on the error view retries only if a
        // connection exists at tap time, otherwise the tap does nothing and the view stays shown.
        if (NetworkUtil.isNetworkConnected(this)) {
            initData();
        } else {
            if (netError != null) {
                netError.setVisibility(View.VISIBLE);
                //无网络点击重试
                netError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtil.isNetworkConnected(BaseWebActivity.this)) {
                            netError.setVisibility(View.GONE);
                            initData();
                        }
                    }
                });
            }
        }
        //检测键盘改变通知js
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Kept across layout callbacks and subtracted from the hidden height, so that only the
            // keyboard's share is reported.
            private int statusBarHeight;
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                // Hidden height is the decor root height minus the visible frame height, e.g. 2000
                // px root and 1100 px visible gives 900 px.
                root.getWindowVisibleDisplayFrame(rect);
                int rootviewheight = getWindow().getDecorView().getRootView().getHeight();
                int viewHeight = rect.bottom - rect.top;
                int heightDiffernce = rootviewheight - viewHeight;
                if (heightDiffernce > 100){
                    statusBarHeight = 0;
                }
                try {
                    // Reads the internal status_bar_height dimen id by reflection; if that fails
                    // the value from the previous callback is kept.
                    Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                    Object dimen = dimenClass.newInstance();
                    Field field = dimenClass.getField("status_bar_height");
                    int resId = Integer.parseInt(field.get(dimen).toString());
                    statusBarHeight = getResources().getDimensionPixelSize(resId);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                int keyboardHight = heightDiffernce - statusBarHeight;
                try {
                    JSONObject data = new JSONObject();
                    // Heights of 100 px or less count as no keyboard and are sent as 0; e.g. 900
                    // px hidden minus a 60 px status bar gives 840 px, which is converted to dp.
                    data.put("keyboard_height",DensityUtil.px2dp(BaseWebActivity.this,keyboardHight >100?keyboardHight:0));
                    // Sent on every global layout pass, so the page can receive repeated events
                    // with the same height.
                    callJsHandler("keyboard_change","A0000",data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //回调js
    protected void callJsHandler (String action, String code, String data){
        // Builds one JSON object from action, code and data and calls the page's response function
        // with it. data is stored as a string, so a JSON payload arrives as a string field. Any
        // exception, including one from a null mWebView after onDestroy, is printed and dropped.
        try {
            JSONObject response = new JSONObject();
            response.put("action",action);
            response.put("code",code);
            response.put("data",data);
            mWebView.callJs("response",response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void initView() {
        // The layout from getContentView must contain comment_web; the error and audio containers
        // are looked up only when their flags are set.
        mWebView = (TouchWebview)findViewById(R.id.comment_web);
        if (isSupportNetError){
            netError = (ViewGroup) findViewById(R.id.comment_web_error);
        }
        if (isHavaRecordFeature){
            audioRoot = (ViewGroup)findViewById(R.id.comment_audio_root);
        }
        // Remote WebView debugging follows the app's debuggable flag.
        JsBridgeWebView.setWebContentsDebuggingEnabled(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Without a presenter no handler chain is set; the bridge is still attached, and
        // apiCallBack then ignores every request.
        if (mPresenter != null) {
            mPresenter.setWebViewCallback(this);
            // The subclass handler, when non-null, is added ahead of the three built-in handlers.
            JsActionHandler selfAction = initSelfAction();
            if(selfAction != null) {
                interceptors.add(selfAction);
            }
            interceptors.add(new WebActionHandler());
            interceptors.add(new JsBridgeHandler());
            interceptors.add(new JsBridgeActionHandler());
            mPresenter.setActions(interceptors);
        }
        // Page scripts reach native code through this JsApiBridge, whose requests land in
        // apiCallBack.
        mWebView.attachInterface(attachApi(), null);
        //滑动事件响应
        mWebView.setTouch(new TouchWebview.TouchListener() {
            @Override
            public void finishPage() {
                if(isRegistKeyBack){
                    backOption();
                }else {
                    finish();
                }
            }
        });
        // Each end state (uid invalid, finished, error) dismisses dialogs before calling its
        // subclass hook, which closes any dialog opened by getWebUrl.
        mWebView.setLoadStateListener(new JsBridgeWebView.LoadStateListener() {
            @Override
            public void onUidInvalid() {
                //Uid过期
                dismissDialog();
                userUnLogin();
            }

            @Override
            public void onLoadStart() {
                //启动刷新progress
                loadPageStart();
            }

            @Override
            public void onLoadFinish() {
                //加载页面完成
                dismissDialog();
                userLogined();
            }

            @Override
            public void onLoadError() {
                //加载数据失败
                dismissDialog();
                loadDataError();
            }
        });
    }

    private Object attachApi() {
        return new JsApiBridge(apiCallBack);
    }

    /**
     * Runs on the bridge thread. Requests with a null message are dropped, as are all requests
     * when there is no presenter. For the one-argument request the response is null.
     */
    private JsHandler apiCallBack = new JsHandler() {
        @Override
        public void handle(final Object msg, final Callback2<String> response) {
            if (mPresenter != null && msg != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The message must be a JSONObject, because it is cast here. Login source
                        // and callback are read from the subclass when dispatch runs on the main
                        // thread, not when the request arrives.
                        mPresenter.dispatchAction((JSONObject) msg, response, initLoginFrom(), initLoginCallback());
                    }
                });
            }
        }
    };


    protected void beforeViewInit() {
        // Subclasses that override this should call super to keep pip set.
        this.pip = MainApplication.getInstance().getPipClient();
    }

    @Override
    protected JsActionDispatcher createPresenter() {
        return JsActionDispatcher.create(this);
    }


    @Override
    protected void onResume() {
        // The WebView resumes before the activity, and the presenter is then marked as not paused;
        // onPause mirrors this order.
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
        mPresenter.setPaused(false);
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
        mPresenter.setPaused(true);
    }

    /**
     * 活动反馈Url拼接
     *
     * @param url 真实url
     * @return 拼接后url
     */
    protected String getActivityUrl(String url) {
        return getActivityUrl(url, null);
    }

    /**
     * Appends udid, status bar height in dp, version code, optional page_from, login fields when
     * logged in, and the package name under two keys. The separator is & when the url already has
     * ?, else ?; e.g. "h/x" becomes "h/x?udid=..&status_bar_height=..". pageFrom and uid are
     * appended without encoding.
     */
    protected String getActivityUrl(String url, String pageFrom) {

        StringBuilder sb = new StringBuilder(url);

        if (url.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }


        sb.append("udid=");
        sb.append(MainApplication.getInstance().getUdid2());

        sb.append("&status_bar_height=");
        sb.append( DensityUtil.px2dp(BaseWebActivity.this,getStatusBarHeight()));

        sb.append("&vapp=");
        sb.append(MainApplication.getInstance().getVersionCode());

        if (!TextUtils.isEmpty(pageFrom)) {
            sb.append("&page_from=");
            sb.append(pageFrom);
        }
        if (UserInfoManager.isLogin(this)) {
            String icon = UserInfoManager.getUserIcon(this);
            // A null icon is replaced by an empty string so URLEncoder.encode receives a non-null
            // value.
            if (icon == null) {
                icon = "";
            }
            // The single-argument URLEncoder.encode uses the platform default charset.
            sb.append("&").append("user_name=").append(URLEncoder.encode(UserInfoManager.getNickName(this)));
            sb.append("&").append("user_icon=").append(URLEncoder.encode(icon));
            sb.append("&").append("uid=").append(UserInfoManager.getUserId(this));
        }
        sb.append("&package_name=").append(getPackageName());

        sb.append("&pkg_name=").append(getPackageName());


        sb.append("&brand=v84");

        return sb.toString();
    }


    /**
     * 根据format 获得url并进行加载
     */
    protected void loadUrl(String format, Object arg) {
        // The format must already produce a query, because the package fields are appended with &;
        // e.g. format "a?id=%s" with 5 gives "a?id=5&package_name=P&pkg_name=P".
        String url = String.format(format, arg);
        if(url != null){
            url = url + "&package_name=" + getPackageName() + "&pkg_name=" + getPackageName();
        }
        mWebView.loadUrl(url);
    }


    /**
     * 加载使用h5页面逻辑
     *
     * @param htmlSource h5 源的根目录
     * @param wwwUrl     页面name
     * @param paramUrl   url 后面拼接的url  eg ?part_uid=1111&duration=100
     * @return 返回具体加载的url
     */
    protected String getWebUrl(String htmlSource, String wwwUrl, String paramUrl) {
        return getWebUrl(htmlSource, wwwUrl, paramUrl, null);
    }

    /**
     * 加载使用h5页面逻辑
     *
     * @param htmlSource h5 源的根目录
     * @param wwwUrl     页面name
     * @param paramUrl   url 后面拼接的url  eg ?part_uid=1111&duration=100
     * @param source     url 末尾追加的参数
     * @return 返回具体加载的url
     */
    protected String getWebUrl(String htmlSource, String wwwUrl, String paramUrl, String source) {
        // When given, paramUrl must start with ?; otherwise the query is started with
        // ?package_name. source is appended raw, so it should begin with &. E.g. paramUrl "?a=1"
        // and no source gives "?a=1&package_name=P&pkg_name=P".
        String params = TextUtils.isEmpty(paramUrl) ? "?package_name=" + getPackageName() : paramUrl + "&package_name=" + getPackageName();
        params = params +"&pkg_name="+getPackageName();
        if (!TextUtils.isEmpty(source)) {
            params = params + source;
        }

        // Opens the loading dialog as a side effect; the load listener's dismissDialog closes it
        // later.
        showLoadingDialog();
        StringBuilder url = new StringBuilder();
        int status = ClientConfig.getCacheH5Files( MainApplication.getInstance());
        if (status == 0) {
            return url.append("https://h5.").append(wwwUrl).append(params).toString();
        }
        // Otherwise the cached cacheDir/htmlSource/index.html is used with the same query when it
        // exists, and the remote address is used when it does not.
        String localUrl = OfflineSourceCache.cacheDir+File.separator + htmlSource + File.separator + "index.html";
        File file = new File(localUrl);
        if (!file.exists()) {
            return url.append("https://h5.").append(wwwUrl).append(params).toString();
        }
        return url.append("file://").append(localUrl).append(params).toString();
    }


    protected abstract int getContentView();

    protected abstract JsActionHandler initSelfAction();

    protected abstract LoginKey initLoginCallback();

    protected abstract String initLoginFrom();

    /**
     * Called from onCreate when online, or from the network-error tap once a connection is
     * present.
     */
    protected abstract void initData();

    /**
     * The loading dialog shown here is cancelable.
     */
    @Override
    protected void showDialog() {
        showLoadingDialog();
    }

    @Override
    protected void dismissDialog() {
        // A failure while dismissing the progress dialog is ignored, so the loading dialog is
        // still dismissed.
        try {
            if (webProgressDialog != null) {
                webProgressDialog.dismissAllowingStateLoss();
            }
        }catch (Exception e){

        }
        dismissLoadingDialog();
    }

    public void showLoadingDialog(){
        showLoadingDialog(true);
    }

    /**
     * At most one loading dialog is shown at a time: this returns early while one exists, and the
     * dismiss listener clears the field so that a later call can show a new one.
     */
    public void showLoadingDialog(boolean cancelable) {
        if (loadingDialog != null) {
            return;
        }
        loadingDialog = LoadingDialog.builder(getSupportFragmentManager()).setCancelable(cancelable).setDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                loadingDialog = null;
            }
        }).build();
    }

    /**
     * The field is not cleared here; the dismiss listener set in showLoadingDialog clears it.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        try {
            loadingDialog.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public int getStatusBarHeight() {
        // Looks up the platform status_bar_height dimen by name and returns 0 when the id is not
        // found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Each call adds another listener. While more than 100 px of root lies below the visible
     * frame, the listener scrolls scrollToView so its bottom lines up with the visible bottom;
     * otherwise it scrolls back to 0.
     */
    protected void controlKeyboardLayout(final View root, final View scrollToView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                //获取root在窗体的可视区域
                root.getWindowVisibleDisplayFrame(rect);
                //获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                int rootInvisibleHeight = root.getRootView().getHeight()
                        - rect.bottom;
                //若不可视区域高度大于100，则键盘显示
                if (rootInvisibleHeight > 100) {
                    //获取scrollToView在窗体的坐标
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);
                    //计算root滚动高度，使scrollToView在可见区域的底部
                    int scrollHeight = (location[1] + scrollToView.getHeight())
                            - rect.bottom;
                    // E.g. a view at y 1500 with height 200 and a visible bottom of 1100 scrolls
                    // by 600, plus the root's own scrollY when that is non-zero.
                    if (root.getScrollY() != 0) {
                        scrollHeight += root.getScrollY();
                    }
                    scrollToView.scrollTo(0, scrollHeight);
                } else {
                    scrollToView.scrollTo(0, 0);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closePage(SilentEvent event) {
        // Any SilentEvent closes the page unless the presenter reports that it is intercepting.
        if (!mPresenter.getIntercepting()) {
            finish();
        }
    }

    @Override
    public void callWebView(String action, Object[] args) {
        // Calls are dropped once onDestroy has nulled mWebView.
        if (mWebView != null) {
            mWebView.callJs(action, args);
        }
    }

    @Override
    public void callWebView(String action, Callback2<String> response) {
        // The callback is answered with the action string itself; the page is not called.
        response.onResult(action);
    }

    @Override
    public void callWebViewBack() {
        // Goes back in WebView history when possible and otherwise closes; any exception also
        // closes the page.
        try {
            if (mWebView == null) {
                return;
            }
            if (WebUtils.canWebViewGoBack(mWebView)) {
                mWebView.goBack();
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void callWebViewClose() {
        finish();
    }

    @Override
    public void callWebViewReload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    public void callWebViewClearCache() {
        if (mWebView != null) {
            // clearCache(true) also deletes the on-disk cache files; history is cleared as well.
            mWebView.clearCache(true);
            mWebView.clearHistory();
        }
    }

    protected abstract void loadPageStart();    //启动刷新

    protected abstract void loadDataError();    //刷新出错

    protected abstract void userLogined();  //用户UID有效

    protected abstract void userUnLogin();  //uid无效

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to the FileChooser singleton.
        FileChooser.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to the page only when isRegistKeyBack is set;
        // otherwise it gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRegistKeyBack) {
                backOption();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 将返回键事件交给h5处理
     */
    private void backOption() {
        // Sends action key_back with code A0000 and no data field through the page's response
        // function; the activity stays open.
        JSONObject response = new JSONObject();
        try {
            response.put("action","key_back");
            response.put("code","A0000");
            mWebView.callJs("response", response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the key-back flag and the handler list, destroys the WebView through
        // WebViewCleaner and nulls it so later WebView calls are skipped, then unregisters from
        // EventBus before super.
        isRegistKeyBack = false;
        if (interceptors != null) {
            interceptors.clear();
        }

        if (mWebView != null){
            WebViewCleaner.destroy(mWebView);
            mWebView = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public String getReloadUrl(String url) {
        // Rebuilds the url from scheme, authority, path, query and fragment, with login fields added or
        // replaced in the query.
        Uri uri = Uri.parse(url);
        StringBuilder sb = new StringBuilder(uri.getScheme());
        sb.append("://").append(uri.getEncodedAuthority()).append(uri.getEncodedPath()).append("?").append(getParams(uri.getEncodedQuery()));
        if (uri.getFragment() != null) {
            sb.append("#" + uri.getFragment());
        }
        return sb.toString();
    }

    /**
     * Returns an empty string for an empty query, so no login fields are added in that case.
     */
    private String getParams(String query) {
        if (TextUtils.isEmpty(query)) {
            return "";
        }
        String[] strParams = query.split("&");
        Map<String, String> params = new LinkedHashMap<>();
        for (String strParam : strParams) {
            // Splits at the first = only, so values may contain =; a key with no = maps to an
            // empty value and is written back as "key=".
            String[] keyValue = strParam.split("=", 2);
            if (keyValue.length > 1) {
                // The LinkedHashMap keeps first-seen key order. A duplicate key keeps its first
                // position but takes the last value, and the login fields replace keys with the
                // same name.
                params.put(keyValue[0], keyValue[1]);
            } else {
                params.put(keyValue[0], "");
            }
        }
        if (UserInfoManager.isLogin(this)) {
            String icon = UserInfoManager.getUserIcon(this);
            if (icon == null) {
                icon = "";
            }
            params.put("user_name", URLEncoder.encode(UserInfoManager.getNickName(this)));
            params.put("user_icon", URLEncoder.encode(icon));
            params.put("uid", UserInfoManager.getUserId(this));
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append("&" + entry.getKey() + "=" + entry.getValue());
        }
        // substring(1) drops the leading & added before the first pair.
        return sb.toString().substring(1);
    }


    /**
     * 底部录音显示
     */
    FrameLayout commonAudioLayout;

    /**
     * 用于文本情景identity付值
     */
    String activityName;
    /**
     * Created and added by initCommonAudioFragment; null until the recorder is first shown.
     */
    CommonAudioRecordFragment commonAudioRecordFragment;
    /**
     * Tag used to find a recorder fragment that was already added.
     */
    private final String fragmentTag = "common_tag";

    /**
     * Return 0 when the layout has no recorder container; the recorder is then never created.
     */
    public abstract int getCommonAudioResId();

    /**
     * Relays recorder events to the page through callJsHandler. An upload result goes out as
     * common_record_success, start as recording with an empty object, and upload start as
     * login_success with device info. Abort and reset send nothing.
     */
    CommonAudioRecordFragment.AudioStatusListener onAudioStatusListener = new CommonAudioRecordFragment.AudioStatusListener() {

        @Override
        public void onUploadResult(JSONObject content) {
            callJsHandler("common_record_success","A0000", content.toString());

        }

        @Override
        public void onAudioStart() {
            JSONObject audioData = new JSONObject();
            callJsHandler("recording", "A0000", audioData.toString());
        }

        @Override
        public void onAudioAborted(int duration) {

        }

        @Override
        public void onAudioReset() {

        }

        @Override
        public void onUploadStart() {
            JSONObject udata = WebUtils.buildDeviceInfo();
            callJsHandler("login_success","A0000", udata.toString());
        }
    };


    @Override
    public void showCommonAudioLayout(String defaultText, String theme) {

        // The recorder is created on first use; if no container is found, the method does nothing.
        if (commonAudioLayout == null) {
            initCommonAudioFragment();
        }

        if (commonAudioLayout != null) {
            commonAudioLayout.setVisibility(View.VISIBLE);
            // Each show resets the recorder; empty text or theme leaves the current ones as they
            // are.
            commonAudioRecordFragment.resetState();
            if (!TextUtils.isEmpty(defaultText)) {
                commonAudioRecordFragment.setDefaultText(defaultText);
            }
            if (!TextUtils.isEmpty(theme)) {
                commonAudioRecordFragment.applyTheme(theme);
            }

            // Posted so that it runs after the current main-thread work; it reports the fragment's
            // cached height to the page as common_record_show.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject response = new JSONObject();
                        int height = commonAudioRecordFragment.getCachedHeight();
                        response.put("height",height);
                        callJsHandler("common_record_show","A0000", response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    @Override
    public void hideCommonAudioLayout() {
        // Only hides the container; the fragment stays added and keeps its state.
        if (commonAudioLayout != null) {
            commonAudioLayout.setVisibility(View.GONE);
        }
    }


    public void initCommonAudioFragment() {
        if (getCommonAudioResId() != 0) {
            commonAudioLayout = (FrameLayout) findViewById(getCommonAudioResId());
        }
        if (commonAudioLayout != null) {
            // If a recorder exists and its tag is still registered, nothing is added again;
            // otherwise a new fragment replaces the container's contents.
            if (commonAudioRecordFragment != null) {
                //已添加过则不再重复添加
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (fragment != null) {
                    return;
                }
            }
            commonAudioRecordFragment = createCommonAudioRecordFragment();
            //add fragment
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(getCommonAudioResId(), commonAudioRecordFragment, fragmentTag)
                    .commitNowAllowingStateLoss();
            // commitNowAllowingStateLoss adds the fragment synchronously, so the listener and name
            // can be set right away.
            commonAudioRecordFragment.setOnAudioStatusListener(onAudioStatusListener);
            setAudioActivityName();
        }
    }

    /**
     * Override point for supplying a recorder subclass.
     */
    protected CommonAudioRecordFragment createCommonAudioRecordFragment() {
        return new CommonAudioRecordFragment();
    }

    /**
     * Sends the name only when both the name and the fragment exist; a name set earlier is sent
     * when initCommonAudioFragment creates the fragment.
     */
    private void setAudioActivityName() {
        if (!TextUtils.isEmpty(activityName) && commonAudioRecordFragment != null) {
            commonAudioRecordFragment.sendText(activityName);
        }
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
        setAudioActivityName();
    }



    /**
     * 在 API 17~23 上通过反射让窗口动画期间继续绘制
     * @param  v 当前View
     */
    public void setDrawDuringWindowsAnimating(View v) {
        // Does nothing outside API 17 to 23.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)) {
            return;
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            handleDispatchDoneAnimating(v);
            return;
        }

        // Looks up a hidden setDrawDuringWindowsAnimating(boolean) on the root view's parent class
        // and calls it with true; any failure is printed and ignored.
        try {
            View rootView = v.getRootView();
            ViewParent viewParent = rootView.getParent();
            Method setDrawDuringWindowsAnimatingMethod =
                    viewParent.getClass().
                            getDeclaredMethod("setDrawDuringWindowsAnimating", boolean.class);
            setDrawDuringWindowsAnimatingMethod.setAccessible(true);
            setDrawDuringWindowsAnimatingMethod.invoke(viewParent, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleDispatchDoneAnimating(View v) {
        //反射调用根视图父对象的隐藏方法 handleDispatchDoneAnimating
        try {
            // Any failure of the lookup or call is printed and ignored.
            View rootView = v.getRootView();
            ViewParent viewParent = rootView.getParent();
            Method handleDispatchDoneAnimatingMethod =
                    viewParent.getClass().getDeclaredMethod("handleDispatchDoneAnimating");
            handleDispatchDoneAnimatingMethod.setAccessible(true);
            handleDispatchDoneAnimatingMethod.invoke(viewParent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
