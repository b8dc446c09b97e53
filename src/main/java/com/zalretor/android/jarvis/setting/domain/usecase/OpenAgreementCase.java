/*
 * Opens the user agreement page, made from the H5 base URL plus agreement.html, in
 * NormalWebActivity. It uses the Context passed at construction and keeps that reference for the
 * object's lifetime.
 */
package com.zalretor.android.jarvis.setting.domain.usecase;

import com.zalretor.android.jarvis.JarvisApplication;
import android.content.Context;

import com.zalretor.android.jarvis.base.UseCase;
import com.zalretor.android.jarvis.h5.NormalWebActivity;

public class OpenAgreementCase extends UseCase {

    private Context context;
    public OpenAgreementCase(Context context) {
        this.context = context;
    }

    public void openAgreement() {
        NormalWebActivity.open(context, JarvisApplication.getH5Url() + "agreement.html");
    }
}
