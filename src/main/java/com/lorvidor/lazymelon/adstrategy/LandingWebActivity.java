package com.lorvidor.lazymelon.adstrategy;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.jsbridge.util.WebUtils;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@Route(path = "/act/landingWebActivity")
public class LandingWebActivity extends BaseActivity implements WeakHandler.WeakMessageListener {

    private RelativeLayout titleBar;

    private ImageView backButton,historyButton;
    private TextView titleView;
    private WebView webView;
    private long timeoutMillis = 5000;
    private Timer timer;
    private WeakHandler handler = new WeakHandler(this);
    private String currentUrl = "";
    private boolean hasError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        setContentView(R.layout.activity_ad_landing_page);
        StatusBarUtils.setDarkStatusBar(getWindow());
        initViews();
        loadWebUrl();
    }

    protected void initViews(){
        backButton = (ImageView) findViewById(R.id.layout_back);
        historyButton = (ImageView) findViewById(R.id.layout_back_history);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackOrFinish();
            }
        });
        titleBar = (RelativeLayout) findViewById(R.id.layout_interactive_ad_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String title = getIntent().getStringExtra("title");
        titleView = (TextView) findViewById(R.id.ad_interactive_tv_title);
        titleView.setText(TextUtils.isEmpty(title)?"":title);

        webView = (WebView) findViewById(R.id.show_web_view);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT > 16) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(true);
        settings.setTextZoom(100);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAllowFileAccess(true);
        //使用缓存：
        settings.setAppCacheEnabled(true);
        //设定缓存模式：
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBlockNetworkImage(false);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                MainApplication.getInstance().startActivity(intent);
            }
        });
    }


    protected void loadWebUrl() {
        String url = getIntent().getStringExtra("url");
        if (null != webView && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    if (TextUtils.isEmpty(url)) {
                        return false;
                    }

                    try {
                        if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                            webView.loadUrl(url);
                            return true;
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            if (canHandleIntent(intent)) {
                                startActivity(intent);
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        return false;
                    }

                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    currentUrl = url;
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    if ((currentUrl != null) && (!currentUrl.equals(url))) {
                        cancelTimeout();
                    }
                    if ((currentUrl != null) && (currentUrl.equals(url))) {
                        startTimeout();
                    }
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    cancelTimeout();
                    if (hasError) {
                        return;
                    }

                    if (null != webView) {
                        webView.getSettings().setBlockNetworkImage(false);
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    cancelTimeout();
                    hasError = true;
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
        }
    }

    private boolean canHandleIntent(Intent intent) {
        PackageManager packageManager = MainApplication.getInstance().getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return apps.size() > 0;
    }

    private void startTimeout() {
        TimerTask task = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(2);
            }
        };

        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timer.schedule(task, timeoutMillis);
    }

    private void cancelTimeout() {
        currentUrl = null;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void handleWeakMessage(Message msg) {
        cancelTimeout();
        if (null != webView) {
            if (webView.getProgress() < 100) {
                Toaster.show(MainApplication.getInstance(), "网络异常，请稍后重试");
                webView.stopLoading();
            }
        }


    }

    @Override
    protected void onDestroy() {
        cancelTimeout();
        if (null != webView) {
            webView.destroy();
        }
        webView = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    private void goBackOrFinish() {
        try {
            if (null == webView) {
                return;
            }
            if (WebUtils.canWebViewGoBack(webView)) {
                webView.goBack();
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }
}
