package com.lorvidor.lazymelon.teenage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.eventbus.ToggleEvent;
import com.lorvidor.lazymelon.param.log.TeenageEventLog;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The teenage mode page: shows whether the mode is on and turns it on or off.
 */
public class AntiAddictionActivity extends AppCompatActivity {
    private static final String KEY_SOURCE = "source";

    private TextView stateView;
    private TextView toggleView;

    public static void start(Context context, String source) {
        Intent intent = new Intent(context, AntiAddictionActivity.class);
        intent.putExtra(KEY_SOURCE, source);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_addiction);
        stateView = findViewById(R.id.tv_anti_addiction_state);
        toggleView = findViewById(R.id.tv_anti_addiction_toggle);
        toggleView.setOnClickListener(v -> toggle());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        showState();
    }

    private void toggle() {
        int status = PrefsStore.getTeenagerStatus() == 1 ? 0 : 1;
        PrefsStore.setTeenagerStatus(status);
        TeenageEventLog.newInstance().setEventType(status == 1 ? "teenage_open" : "teenage_close")
                .setSource(EMConstant.TeenageSource.main).send();
        EventBus.getDefault().post(new ToggleEvent(status));
        showState();
    }

    private void showState() {
        boolean on = PrefsStore.getTeenagerStatus() == 1;
        stateView.setText(on ? R.string.anti_addiction_state_on : R.string.anti_addiction_state_off);
        toggleView.setText(on ? R.string.anti_addiction_turn_off : R.string.anti_addiction_turn_on);
    }
}
