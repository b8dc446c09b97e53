/*
 * Shows the user agreement page, whose URL is the H5 base URL plus agreement.html. The static
 * start passes that URL to NormalWebActivity rather than launching this activity, while onCreate
 * loads the same URL into the layout's WebView.
 */
package com.zalretor.android.jarvis.index;

import com.zalretor.android.jarvis.JarvisApplication;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.h5.NormalWebActivity;

public class AgreementActivity extends AppCompatActivity {

    public static void start(Context context) {
        NormalWebActivity.open(context, JarvisApplication.getH5Url() + "agreement.html");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_agreement);
        WebView webView = (WebView)this.findViewById(R.id.wv_agree);
        webView.loadUrl(JarvisApplication.getH5Url() + "agreement.html");
    }
}
