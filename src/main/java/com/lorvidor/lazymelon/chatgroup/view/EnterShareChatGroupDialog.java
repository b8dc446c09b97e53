/*
 * Fills the base invite dialog for a shared group: the sharer's avatar and name, the group name,
 * no flower icon, and online members when the group has any. playVoice plays the group's audio.
 * onDismiss and onEnter only report close and click events with the shared param map, and entry
 * uses the share source.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lorvidor.lazymelon.groupchat.model.GroupDetail;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;

public class EnterShareChatGroupDialog extends BaseEnterChatGroupDialog<GroupDetail> {


    public EnterShareChatGroupDialog(Context context) {
        super(context);
    }

    @Override
    void initData() {
        authorLayout
                .loadImage(context, info.getUserIcon(), R.drawable.v8_author_avatar_default);
        authorLayout.showIconBorder();
        username.setText(info.getNickName());

        desc.setText(info.getGroupName());
        flowerIcon.setVisibility(View.GONE);
        enterText.setText("进群聊聊");

        // Online info is hidden for a null or empty user list. Otherwise it shows the member
        // avatars, sized by the size_28dp dimension, and the total user count.
        if (null == info.getUsers() || info.getUsers().isEmpty()) {
            onLineInfo.setVisibility(View.GONE);
        } else {
            usersIcon.setSize(
                    context.getResources().getDimensionPixelSize(R.dimen.size_28dp));
            usersIcon.setData(info.getUsers(), 3);
            onlineNum.setText(info.getTotalUserCnt() + "人热聊中");
            onLineInfo.setVisibility(View.VISIBLE);
        }
        LogReporter.getInstance().reportEvent("group_invite_show", "", param);

    }


    @Override
    public void playVoice(boolean autoPlay) {
        // Skips playback when there is no group audio URL or the duration is zero.
        if (info == null || TextUtils.isEmpty(info.getGroupAudio())
                 || info.getDuration() == 0) {
            return;
        }
        playVoiceImpl(info.getGroupAudio(), info.getDuration(), autoPlay);
    }

    @Override
    void onDismiss() {
        LogReporter.getInstance().reportEvent("group_invite_close", "", param);
    }

    @Override
    void onEnter() {
        LogReporter.getInstance().reportEvent("group_invite_clk", "", param);
    }

    @Override
    String getGroupId() {
        return info.getGroupId();
    }

    @Override
    EMConstant.GroupChatSource getSource() {
        return EMConstant.GroupChatSource.share;
    }

}
