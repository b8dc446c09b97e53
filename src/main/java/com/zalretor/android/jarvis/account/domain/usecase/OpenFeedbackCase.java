/*
 * Opens the feedback web page in FeedbackActivity, built from the H5 base URL with a
 * status_bar_height of 20 as a query parameter.
 */
package com.zalretor.android.jarvis.account.domain.usecase;

import com.zalretor.android.jarvis.JarvisApplication;
import android.content.Context;

import com.zalretor.android.jarvis.base.UseCase;
import com.zalretor.android.jarvis.h5.FeedbackActivity;

public class OpenFeedbackCase extends UseCase {
    private Context context;

    public OpenFeedbackCase(Context context) {
        this.context = context;
    }

    public void openFeedback() {
        FeedbackActivity.open(context, JarvisApplication.getH5Url() + "feedback/?status_bar_height=20");
    }
}
