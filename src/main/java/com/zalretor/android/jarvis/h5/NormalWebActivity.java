package com.zalretor.android.jarvis.h5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.zalretor.android.jarvis.jsbridge.JsBridgeWebView;

/**
 * Shows the web page named by the "url" extra; the page reaches NormalApi as "normal" to close the screen.
 */
public class NormalWebActivity extends AppCompatActivity {
    protected JsBridgeWebView mWebView;

    public static void open(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent(context, NormalWebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new JsBridgeWebView(this);
        mWebView.addJavascriptInterface(new NormalApi(this), "normal");
        setContentView(mWebView);
        initView();
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    public void initView() {
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
