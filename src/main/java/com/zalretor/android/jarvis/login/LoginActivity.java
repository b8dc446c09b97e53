/*
 * Activity for the login flow. onCreate inflates activity_login and then calls showIndexFragment,
 * which currently does nothing, as does the static login entry point. close ends the activity with
 * finish.
 */
package com.zalretor.android.jarvis.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.act.BaseActivity;

public class LoginActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        showIndexFragment();
    }

    @Override public void initView() {
    }

    public static void login(@NonNull Context context) {

    }

    public void showIndexFragment() {

    }

    private void close() {

        finish();
    }
}
