/*
 * Card row for an activity-type group in the classified room list. The tag icon and text come from
 * the item's group classify entry, and the name and header icon come from its topic. Every other
 * card section is hidden, so the row never shows labels, talkers, flower counts or the voice
 * button.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.text.TextUtils;
import android.view.View;

import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;

public class ClassifyActivityHolder extends BaseClassifyRoomHolder<RoomInfo.GroupListBean> {

  public ClassifyActivityHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void initData(int position) {
    tvGroupTitle.setVisibility(View.GONE);

    // The tag block shows only when both the icon and the text are non-empty. If either is
    // missing, the whole block is hidden.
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

    // These sections are hidden explicitly on each bind, so whatever visibility the layout or an
    // earlier bind left is overridden.
    mFlGroupLable.setVisibility(View.GONE);

    mvRecent.setVisibility(View.GONE);
    mTvDayFlowersStr.setVisibility(View.GONE);
    mTvDayFlowers.setVisibility(View.GONE);

    vsVoice.setVisibility(View.GONE);
  }

  @Override
  public String getGroupName() {
    return roomInfo.getItem_info().getTopic().getText();
  }

  @Override
  public String getHeaderIcon() {
    return roomInfo.getItem_info().getTopic().getTopic_cover();
  }

  @Override public String getTypeStartColor() {
    return roomInfo.getItem_info().getGroup_classify().getStart_color();
  }

  @Override public String getTypeEndColor() {
    return roomInfo.getItem_info().getGroup_classify().getEnd_color();
  }
}
