/*
 * Shows a web page through NormalWebActivity and closes itself once the page's alert is confirmed.
 */
package com.zalretor.android.jarvis.h5;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalretor.android.jarvis.jsbridge.JsBridgeWebView;
import com.zalretor.android.jarvis.utils.ToastUtil;

public class FeedbackActivity extends NormalWebActivity {

    public static void open(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        // The page address travels in the "url" extra, which the parent activity reads.
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback is set after super.onCreate, which must leave mWebView non-null; confirming
        // the alert shows a success toast and finishes the activity.
        mWebView.setCallback(new JsBridgeWebView.Callback() {
            @Override
            public void onAlertConfirm() {
                ToastUtil.showNormalToast("成功");
                finish();
            }
        });
    }
}
