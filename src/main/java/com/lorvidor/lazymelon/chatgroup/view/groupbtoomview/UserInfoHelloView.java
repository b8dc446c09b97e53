package com.lorvidor.lazymelon.chatgroup.view.groupbtoomview;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.lazymelon.chat.PrivateChatActivity;
import com.lorvidor.lazymelon.chatgroup.OnBottomPopListener;
import com.lorvidor.lazymelon.chatgroup.model.RecommondUserInfoData;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.player.PlayerCallbackProxy;
import com.zalretor.android.jarvis.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Introduces a group member the server recommends (their tags and voice greeting); "say hello"
 * opens a private chat with them.
 */
public class UserInfoHelloView implements IBottomPopView {

    private final View view;
    private final Map<String, Object> extra = new HashMap<>();
    private final OnBottomPopListener popListener;

    public UserInfoHelloView(final FragmentActivity activity, final RecommondUserInfoData data,
            String groupId, OnBottomPopListener popListener) {
        this.popListener = popListener;
        extra.put("data", data);
        extra.put("group_id", groupId);
        view = LayoutInflater.from(activity).inflate(R.layout.view_group_user_hello, null);
        view.setVisibility(View.GONE);
        ((AuthorLayout) view.findViewById(R.id.al_author)).loadImage(activity, data.getUser_icon(),
                R.drawable.v8_author_avatar_default);
        ((TextView) view.findViewById(R.id.tv_name)).setText(data.getNick_name());
        ((TextView) view.findViewById(R.id.tv_tags)).setText(
                data.getTags() == null ? "" : TextUtils.join(" · ", data.getTags()));
        View voice = view.findViewById(R.id.tv_voice);
        voice.setVisibility(TextUtils.isEmpty(data.getAudio_url()) ? View.GONE : View.VISIBLE);
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer.getInstance().play(data.getAudio_url(), new PlayerCallbackProxy());
            }
        });
        view.findViewById(R.id.tv_say_hello).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject object = new JSONObject();
                try {
                    object.put("t_uid", String.valueOf(data.getUid()));
                    object.put("nick_name", data.getNick_name());
                    object.put("user_icon", data.getUser_icon());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onDismiss();
                PrivateChatActivity.start(activity, 3, object.toString(), false);
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
            }
        });
    }

    @Override
    public GroupBottomViewManager.ViewType getType() {
        return GroupBottomViewManager.ViewType.HELLO_INFO;
    }

    @Override
    public Map<String, Object> getExtra() {
        return extra;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {
        AudioPlayer.getInstance().stop();
        popListener.onBottomViewDismiss(getType());
    }
}
