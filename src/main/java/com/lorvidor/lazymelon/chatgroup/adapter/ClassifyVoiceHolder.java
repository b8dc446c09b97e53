/*
 * Card row for a voice room in the classified room list. It shows a fixed voice tag with a
 * placeholder icon and an online audience count. The name and cover come from the room's voice
 * info, and the colours are constants. The title, labels, talkers, flower count and voice button
 * are hidden.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.view.View;

import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;

import java.text.DecimalFormat;

public class ClassifyVoiceHolder extends BaseClassifyRoomHolder<RoomInfo.GroupListBean> {


    public ClassifyVoiceHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initData(int position) {
        tvGroupTitle.setVisibility(View.GONE);

        llGroupTag.setVisibility(View.VISIBLE);
        ImageLoader2.with(itemView.getContext()).load("").placeholder(R.drawable.chatroom_icon_sound_small)
                .into(mIvGroupTagIcon);
        mTvGroupTag.setText("语音聊天");

        mFlGroupLable.setVisibility(View.GONE);

        mvRecent.setVisibility(View.GONE);

        // Counts of 10000 or more are shown in units of ten thousand with one decimal through
        // "#.0". For example, 12345 becomes 1.2345 and is formatted as "1.2" before the suffix.
        // Smaller counts are shown as the plain integer, e.g. 987.
        int audienceCount = roomInfo.getVoice_info().getAudience_count();
        if (audienceCount >= 10000) {
            DecimalFormat format = new DecimalFormat("#.0");
            double num = audienceCount / 10000d;
            mTvDayFlowersStr.setText(format.format(num) + "w人在线");
        } else {
            mTvDayFlowersStr.setText(audienceCount + "人在线");
        }
        mTvDayFlowersStr.setVisibility(View.VISIBLE);

        mTvDayFlowers.setVisibility(View.GONE);

        vsVoice.setVisibility(View.GONE);
    }

    @Override public String getGroupName() {
        return roomInfo.getVoice_info().getName();
    }

    @Override public String getHeaderIcon() {
        return roomInfo.getVoice_info().getCover_img();
    }

    /**
     * Constant ARGB colours, the same for every voice card.
     */
    @Override public String getTypeEndColor() {
        return "#FF5DA4F9";
    }

    @Override public String getTypeStartColor() {
        return "#FF65C6FF";
    }
}
