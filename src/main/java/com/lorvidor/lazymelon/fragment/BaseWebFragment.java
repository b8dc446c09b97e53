package com.lorvidor.lazymelon.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.jsbridge.JsBridgeWebView;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.action.JsBridgeActionHandler;
import com.lorvidor.lazymelon.jsbridge.action.JsBridgeHandler;
import com.lorvidor.lazymelon.jsbridge.action.WebActionHandler;
import com.lorvidor.lazymelon.jsbridge.api.JsApiBridge;
import com.lorvidor.lazymelon.jsbridge.base.JsActionDispatcher;
import com.lorvidor.lazymelon.jsbridge.cache.OfflineSourceCache;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.lorvidor.lazymelon.jsbridge.callback.JsHandler;
import com.lorvidor.lazymelon.jsbridge.callback.WebViewBridge;
import com.lorvidor.lazymelon.jsbridge.util.WebUtils;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A tab page that shows one H5 page (R.id.webView of the layout) and answers its bridge calls
 * through the same handlers as BaseWebActivity. Subclasses fill the hooks they need; the message
 * tab and the mine tab use different ones.
 */
public abstract class BaseWebFragment extends Fragment implements WebViewBridge {

    protected View rootView;
    protected JsBridgeWebView webView;
    protected JsActionDispatcher dispatcher;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoginKey pageLoginKey;

    /**
     * Told of every login and logout while the page exists: a login runs the page's own callback,
     * then postRefreshEvent; a logout asks the page for its login state again.
     */
    private final LoginKey loginListener = new LoginKey(getClass().getName() + "@" + hashCode()) {
        @Override
        public void onLoginSuccess() {
            if (pageLoginKey != null) {
                pageLoginKey.onLoginSuccess();
            }
            postRefreshEvent();
        }

        @Override
        public void onLogout() {
            requestLoginState();
        }
    };

    protected abstract int getLayoutId();

    protected JsActionHandler getJsActionHandler() {
        return createJsBridge();
    }

    protected JsActionHandler createJsBridge() {
        return null;
    }

    protected LoginKey getLoginKey() {
        return createLoginCallback();
    }

    protected LoginKey createLoginCallback() {
        return null;
    }

    protected String getLoginSource() {
        return null;
    }

    protected String getPageTitle() {
        return null;
    }

    protected void initHeader() {
    }

    protected void initFooter() {
    }

    protected void initListeners() {
    }

    protected void initData() {
    }

    protected void loadPage() {
    }

    protected void postRefreshEvent() {
    }

    protected void requestLoginState() {
    }

    protected void releaseResources() {
    }

    protected void onPageShow() {
    }

    protected void onPageHide() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        initHeader();
        initFooter();
        initListeners();
        pageLoginKey = getLoginKey();
        LoginManager2.getInstance().addEventListener(loginListener);
        initData();
        loadPage();
        return rootView;
    }

    /**
     * Finds the page and joins it to the dispatcher: the subclass's handler first, then the shared
     * ones, in BaseWebActivity's order.
     */
    protected void initView(View rootView) {
        webView = (JsBridgeWebView) rootView.findViewById(R.id.webView);
        dispatcher = JsActionDispatcher.createForFragment(this);
        dispatcher.setWebViewCallback(this);
        List<JsActionHandler> actions = new ArrayList<>();
        JsActionHandler own = getJsActionHandler();
        if (own != null) {
            actions.add(own);
        }
        actions.add(new WebActionHandler());
        actions.add(new JsBridgeHandler());
        actions.add(new JsBridgeActionHandler());
        dispatcher.setActions(actions);
        webView.attachInterface(new JsApiBridge(new JsHandler() {
            @Override
            public void handle(final Object msg, final Callback2<String> response) {
                if (dispatcher == null || msg == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dispatcher != null) {
                            dispatcher.dispatchAction((JSONObject) msg, response, getLoginSource(), pageLoginKey);
                        }
                    }
                });
            }
        }), null);
    }

    /**
     * The H5 address: the offline copy under the web cache when it is kept and present, else
     * https://h5.{wwwUrl}; paramUrl (with its own "?") gets the package name added.
     */
    protected String buildUrl(String htmlSource, String wwwUrl, String paramUrl) {
        String packageName = MainApplication.getInstance().getPackageName();
        String params = TextUtils.isEmpty(paramUrl) ? "?package_name=" + packageName
                : paramUrl + "&package_name=" + packageName;
        params = params + "&pkg_name=" + packageName;
        String localUrl = OfflineSourceCache.cacheDir + File.separator + htmlSource + File.separator + "index.html";
        if (ClientConfig.getCacheH5Files(MainApplication.getInstance()) == 0 || !new File(localUrl).exists()) {
            return "https://h5." + wwwUrl + params;
        }
        return "file://" + localUrl + params;
    }

    protected int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    protected void showContent() {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onPageShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onPageHide();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPageHide();
        } else {
            onPageShow();
            requestLoginState();
        }
    }

    @Override
    public void onDestroyView() {
        LoginManager2.getInstance().removeEventListener(loginListener);
        releaseResources();
        if (dispatcher != null) {
            dispatcher.detachView();
            dispatcher = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void callWebView(String action, Object[] args) {
        if (webView != null) {
            webView.callJs(action, args);
        }
    }

    @Override
    public void callWebView(String action, Callback2<String> response) {
        response.onResult(action);
    }

    @Override
    public void callWebViewBack() {
        if (webView != null && WebUtils.canWebViewGoBack(webView)) {
            webView.goBack();
        }
    }

    /**
     * A tab page is not closed: the page goes back one entry instead.
     */
    @Override
    public void callWebViewClose() {
        callWebViewBack();
    }

    @Override
    public void callWebViewReload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void callWebViewClearCache() {
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
        }
    }

    @Override
    public void hideCommonAudioLayout() {
    }
}
