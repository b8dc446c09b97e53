/*
 * Shows a web page with a title in a WebView. start() passes a URL and title as extras, onCreate
 * sets up the views with JavaScript enabled and loads the URL, and onDestroy hands the WebView to
 * WebViewCleaner.
 */
package com.lorvidor.lazymelon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.WebViewCleaner;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.util.AndroidUtil;

/**
 * Comment: 用户协议等网页展示页面
 */

public class UserAgreementActivity extends BaseActivity {

    private WebView webView;
    private TextView titleView;
    private ImageView backButton;

    /**
     * Extras use the keys "data" and "title", which loadAgreement reads back.
     */
    public static void start(Context context, String data, String title) {
        Intent i = new Intent(context, UserAgreementActivity.class);
        i.putExtra("data", data);
        i.putExtra("title",title);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent(true);
        setContentView(R.layout.activity_user_agreement);
        initViews();
        loadAgreement();
    }

    private void initViews() {
      titleView = (TextView) findViewById(R.id.user_agreement_title);
      backButton = (ImageView) findViewById(R.id.layout_back);
      AndroidUtil.setTouchDelegate(backButton, 100);
      webView = (WebView) findViewById(R.id.show_web_view);
      WebSettings settings = webView.getSettings();
      settings.setJavaScriptEnabled(true);
    }

    /**
     * The public method with a View parameter matches an android:onClick handler; initViews sets
     * no click listener on backButton, only a larger touch area.
     */
    public void backOff(View view) {
        finish();
    }

    private void loadAgreement() {
        String userAgreementStr = getIntent().getStringExtra("data");
        String titleStr= getIntent().getStringExtra("title");
        // With no URL extra nothing loads and the title view is left as laid out; the title is
        // shown only together with a URL.
        if (userAgreementStr != null){
            webView.loadUrl(userAgreementStr);
            titleView.setText(titleStr);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        WebViewCleaner.destroy(webView);
        // Cleared after cleanup so the activity holds no reference to the destroyed WebView.
        webView = null;
        super.onDestroy();
    }
}
