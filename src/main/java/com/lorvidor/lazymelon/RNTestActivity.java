package com.lorvidor.lazymelon;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.zalretor.android.jarvis.R;

/**
 * The secret menu's React Native entry: opens the module named in the field on the app's React
 * Native page (/act/rnActivity).
 */
public class RNTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rn_test);
        EditText moduleView = findViewById(R.id.rn_test_module);
        findViewById(R.id.rn_test_open).setOnClickListener(v -> {
            String moduleName = moduleView.getText().toString().trim();
            if (!TextUtils.isEmpty(moduleName)) {
                ARouter.getInstance().build("/act/rnActivity").withString("moduleName", moduleName).navigation();
            }
        });
    }
}
