package com.lorvidor.lazymelon.chatgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorvidor.lazymelon.chatgroup.fragment.RoomListRefreshEvent;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a group chat on a topic the user writes: the topic goes to create_topic, and the group
 * list reloads when the server takes it.
 */
public class TopicCreateActivity extends AppCompatActivity {

    private EditText etTopic;

    public static void start(Context context) {
        Intent intent = new Intent(context, TopicCreateActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_create);
        etTopic = (EditText) findViewById(R.id.et_topic);
        findViewById(R.id.tv_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
    }

    private void create() {
        final String text = etTopic.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toaster.show(this, getString(R.string.topic_create_empty));
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Speedy.get().fetch(Speedy.get().appendNormalApi(ChatRoomApi.class).createTopic(data.toString()),
                new RspCall<RealRsp<Object>>(Object.class) {
                    @Override
                    public void onReturn(RealRsp<Object> rsp) {
                        EventBus.getDefault().post(new RoomListRefreshEvent());
                        Toaster.show(TopicCreateActivity.this, getString(R.string.topic_create_done));
                        finish();
                    }

                    @Override
                    public void onError(Throwable t) {
                        Toaster.show(TopicCreateActivity.this, TextUtils.isEmpty(t.getMessage())
                                ? getString(R.string.topic_create_failed) : t.getMessage());
                    }
                });
    }
}
