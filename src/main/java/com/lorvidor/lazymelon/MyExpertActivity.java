package com.lorvidor.lazymelon;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;

import java.util.Map;

/**
 * "My earnings", the side bar's my_expert entry: asks the server for the user's expert figures and
 * lists them, one "name: value" line each.
 */
public class MyExpertActivity extends BaseActivity {
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_expert);
        contentView = (TextView) findViewById(R.id.expert_content);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Pip pip = MainApplication.getInstance().getPipClient();
        pip.asyncRequest(pip.getApi().getExpertData("{}"), new RspCall<RealRsp<Object>>(Object.class) {
            @Override
            public void onReturn(RealRsp<Object> rsp) {
                if (isFinishing()) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                if (rsp.data instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) rsp.data).entrySet()) {
                        text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
                    }
                }
                contentView.setText(text.toString().trim());
            }

            @Override
            public void onError(Throwable t) {
                if (!isFinishing()) {
                    showToast(t.getMessage());
                }
            }
        });
    }
}
