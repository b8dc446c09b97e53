package com.zalretor.live.business.pushstream.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.live.base.LiveBaseActivity;
import com.zalretor.live.business.pushstream.api.PushStreamApi;
import com.zalretor.live.network.entity.stream.StartPushResponse;
import com.zalretor.live.utils.LiveConfig;

/**
 * The anchor's screen before going live: the room title (the anchor's name to begin with) and
 * location; starting asks the server for the room and show, then opens the broadcast screen on
 * the push URL from the prestart.
 */
public class LiveStartActivity extends LiveBaseActivity {

    private static final String PUSH_STREAM_URL_KEY = "push_stream_url";
    private static final String NAME_KEY = "name";
    private static final String LOCATION_KEY = "location";

    private String pushStreamUrl;
    private EditText titleEdit;

    public static void start(Context context, String pushStreamUrl, String name, String location) {
        Intent intent = new Intent(context, LiveStartActivity.class);
        intent.putExtra(PUSH_STREAM_URL_KEY, pushStreamUrl);
        intent.putExtra(NAME_KEY, name);
        intent.putExtra(LOCATION_KEY, location);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_start);
        pushStreamUrl = getIntent().getStringExtra(PUSH_STREAM_URL_KEY);
        titleEdit = findViewById(R.id.et_live_title);
        titleEdit.setText(getIntent().getStringExtra(NAME_KEY));
        ((TextView) findViewById(R.id.tv_live_location)).setText(getIntent().getStringExtra(LOCATION_KEY));
        findViewById(R.id.iv_live_start_close).setOnClickListener(v -> finish());
        findViewById(R.id.btn_start_live).setOnClickListener(v -> startLive());
    }

    private void startLive() {
        String title = titleEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(title)) {
            PushStreamApi.getInstance().updateRoom(title)
                    .compose(SchedulerTransformer.<RealRsp<Object>>create())
                    .subscribe(rsp -> startPushStream(), e -> Toaster.show(this, "标题设置失败，请稍候重试"));
            return;
        }
        startPushStream();
    }

    private void startPushStream() {
        PushStreamApi.getInstance().startPush(LiveConfig.getVideoEncodeGop(), pushStreamUrl)
                .compose(SchedulerTransformer.<RealRsp<StartPushResponse>>create())
                .subscribe(this::onStarted, e -> Toaster.show(this, "开播失败，请稍候重试"));
    }

    private void onStarted(RealRsp<StartPushResponse> rsp) {
        if (rsp == null || rsp.data == null || rsp.data.getRoom() == null) {
            Toaster.show(this, "开播失败，请稍候重试");
            return;
        }
        LiveStreamPushActivity.start(this, rsp.data.getRoom(), rsp.data.getShow_id(), pushStreamUrl);
        finish();
    }
}
