/*
 * Card row for a text chat group in the classified room list. It fills the title, classify tag,
 * label chips, a marquee of recent talkers, the daily flower count and a voice button from the
 * item's info. Playback is shared with ClassifyRoomListAdapter. A tap on the header or the voice
 * button flips the topic's audio status and asks the adapter to play or stop. A bind reads that
 * same status to show the button animating or idle. So the audio status on the topic model is the
 * state both sides read and write.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.ChatUserBean;
import com.lorvidor.lazymelon.chatgroup.fragment.roomlist_b.ClassifyRoomListAdapter;
import com.lorvidor.lazymelon.chatgroup.model.MarqueeModel;
import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.libs.glide.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ClassifyChatHolder extends BaseClassifyRoomHolder<RoomInfo.GroupListBean> {

    /**
     * Receives the play and stop requests issued by onVoiceClick.
     */
    private ClassifyRoomListAdapter adapter;

    public ClassifyChatHolder(View itemView, ClassifyRoomListAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    @Override
    public void initData(final int position) {
        // Without item info nothing is bound, and the row keeps whatever an earlier bind showed.
        if (roomInfo == null || roomInfo.getItem_info() == null) {
            return;
        }

        if (!TextUtils.isEmpty(roomInfo.getItem_info().getGroup_title().getText())) {
            tvGroupTitle.setVisibility(View.VISIBLE);
            tvGroupTitle.setText(roomInfo.getItem_info().getGroup_title().getText());
        } else {
            tvGroupTitle.setVisibility(View.GONE);
        }

        // The tag block needs both an icon and a text. If either is empty, the block is hidden.
        if (TextUtils.isEmpty(roomInfo.getItem_info().getGroup_classify().getIcon())
                || TextUtils.isEmpty(roomInfo.getItem_info().getGroup_classify().getText())) {
            llGroupTag.setVisibility(View.GONE);
        } else {
            llGroupTag.setVisibility(View.VISIBLE);
            ImageLoader2.with(itemView.getContext()).asDrawable().placeholder(R.drawable.chatroom_icon_chat_small)
                    .load(roomInfo.getItem_info().getGroup_classify().getIcon())
                    .into(mIvGroupTagIcon);
            mTvGroupTag.setText(roomInfo.getItem_info().getGroup_classify().getText());
        }

        if (roomInfo.getItem_info().getGroup_label() != null
                && roomInfo.getItem_info().getGroup_label().size() > 0) {
            // Old chips are removed first, because otherwise a recycled row would add this card's
            // labels after the chips from its previous bind.
            mFlGroupLable.removeAllViews();

            mFlGroupLable.setMaxLineCount(1);
            for (String lable : roomInfo.getItem_info().getGroup_label()) {
                TextView view = new TextView(itemView.getContext());
                view.setText(lable);
                // Each chip has 11dp text on a single line with an end ellipsis. It is padded 6dp
                // horizontally and 2dp vertically, with a 6dp right margin and no other margins,
                // so adjacent chips sit 6dp apart.
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                view.setTextColor(itemView.getContext().getResources().getColor(R.color.color_FF999999));
                view.setPadding(DensityUtil.dip2px(AppManger.getInstance().getApp(), 6),
                        DensityUtil.dip2px(AppManger.getInstance().getApp(), 2),
                        DensityUtil.dip2px(AppManger.getInstance().getApp(), 6),
                        DensityUtil.dip2px(AppManger.getInstance().getApp(), 2));
                view.setBackgroundResource(R.drawable.bg_chat_group_tag_bg);
                view.setSingleLine();
                view.setEllipsize(TextUtils.TruncateAt.END);

                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) params).leftMargin = 0;
                ((LinearLayout.LayoutParams) params).rightMargin = DensityUtil.dip2px(itemView.getContext(), 6);
                ((LinearLayout.LayoutParams) params).topMargin = 0;
                ((LinearLayout.LayoutParams) params).bottomMargin = 0;

                mFlGroupLable.addView(view, params);
            }
            mFlGroupLable.setVisibility(View.VISIBLE);
        } else {
            mFlGroupLable.setVisibility(View.GONE);
        }

        // Hidden first and shown again only when there are talkers, so a reused row never keeps a
        // previous card's marquee.
        mvRecent.setVisibility(View.GONE);
        if (roomInfo.getItem_info().getRecent_talker() != null
                && !roomInfo.getItem_info().getRecent_talker().isEmpty()) {
            mvRecent.setVisibility(View.VISIBLE);
            List<MarqueeModel> models = new ArrayList<>();
            for (ChatUserBean userBean : roomInfo.getItem_info().getRecent_talker()) {
                // Null talkers are skipped, so the marquee can hold fewer items than the talker
                // list. Each item shows the talker's icon with the same fixed caption.
                if (null != userBean) {
                    MarqueeModel model = new MarqueeModel();
                    model.setImg(userBean.getUser_icon());
                    model.setText("刚说了句话");
                    models.add(model);
                }
            }
            mvRecent.startWithList(models);
        }

        // The count is always visible. An empty value shows "0" rather than a blank.
        mTvDayFlowers.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(roomInfo.getItem_info().getDaily_flower())) {
            mTvDayFlowers.setText(roomInfo.getItem_info().getDaily_flower());
        } else {
            mTvDayFlowers.setText("0");
        }

        // Voice button state is rebuilt on every bind. Both the header image and the voice button
        // route to onVoiceClick for this card.
        vsVoice.setVisibility(View.VISIBLE);
        initItemVoice(position);
        mIvHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVoiceClick(position);
            }
        });
    }

    /**
     * Sets the animated and idle horn drawables, then shows the playing state only when the
     * topic's audio status is 2. Any other status shows the idle state.
     */
    private void initItemVoice(final int position) {
        vsVoice.setAnimRight(R.drawable.anim_primary_horn);
        vsVoice.setRightIdle(R.drawable.primary_horn_left);
        if (roomInfo.getItem_info().getTopic().getAudioStatus() == 2) {
            setVoiceStatusPlay("auto");
        } else {
            setVoiceStatusStop("other");
        }
        vsVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onVoiceClick(position);
            }
        });
    }

    /**
     * Toggles playback. When status is 2, the card stops and the adapter is asked to stop.
     * Otherwise the status is set to 2 before play is called, so a later rebind of this item shows
     * it as playing. The position used is the holder's current one, since rows below a removed
     * group are not rebound.
     */
    private void onVoiceClick(int position) {
        if (roomInfo.getItem_info().getTopic().getAudioStatus() == 2) {
            setVoiceStatusStop("click_other_card");
            adapter.stopVoice("click_other_card");
        } else {
            roomInfo.getItem_info().getTopic().setAudioStatus(2);
            setVoiceStatusPlay("click");
            adapter.play(roomInfo.getItem_info(), "click", getAdapterPosition());
        }
    }

    /**
     * Both state helpers set the same horn background, so the only difference between the two
     * states is whether the animation runs.
     */
    private void setVoiceStatusStop(String from) {
        vsVoice.stopAnimation(false);
        vsVoice.setBackgroundResource(R.drawable.primary_horn_bg);
    }

    private void setVoiceStatusPlay(String from) {
        vsVoice.startAnimationStyled(false, false);
        vsVoice.setBackgroundResource(R.drawable.primary_horn_bg);
    }

    /**
     * Any exception from the chain, such as a NullPointerException when the item info or topic is
     * null, falls back to the fixed name below.
     */
    @Override
    public String getGroupName() {
        try {
            return roomInfo.getItem_info().getTopic().getText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "群聊";
    }

    @Override
    public String getHeaderIcon() {
        // The header shows the group admin's avatar, whereas the activity card uses the topic
        // cover.
        return roomInfo.getItem_info().getGroup_admin().getUser_icon();
    }

    @Override
    public String getTypeStartColor() {
        return roomInfo.getItem_info().getGroup_classify().getStart_color();
    }

    @Override
    public String getTypeEndColor() {
        return roomInfo.getItem_info().getGroup_classify().getEnd_color();
    }
}
