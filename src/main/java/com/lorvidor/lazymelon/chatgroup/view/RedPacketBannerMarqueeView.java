/*
 * Builds each red-packet banner row for the marquee: the sender's round avatar and nickname, and
 * how many coins were received.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.model.RedPacketBannerItem;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;

/**
 * 红包消息展示
 */
public class RedPacketBannerMarqueeView extends MarqueeView<RedPacketBannerItem> {
  public RedPacketBannerMarqueeView(Context context) {
    super(context);
  }

  public RedPacketBannerMarqueeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  View createView(RedPacketBannerItem data) {
    View recentView = LayoutInflater.from(getContext()).inflate(R.layout.chat_group_red_packet_banner_marquee_item, null);
    ImageView imHeader = recentView.findViewById(R.id.iv_header);
    TextView tvUserName = recentView.findViewById(R.id.tv_nickname);
    TextView tvMoney = recentView.findViewById(R.id.tv_money);

    try {
      // Without user_info, the name and avatar are left as the layout's defaults.
      if (data.getUser_info() != null) {
        tvUserName.setText(data.getUser_info().getNick_name());
        ImageLoader2.with(getContext()).load(data.getUser_info().getUser_icon()).placeholder(R.drawable.v8_author_avatar_default).circleCrop().dontAnimate().into(imHeader);
      }

      // Only a positive count is shown with a number, for example 50 gives "获得50金币"; zero or less
      // gets the text without a number.
      if (data.getGot_number() > 0) {
        tvMoney.setText(String.format("获得%d金币", data.getGot_number()));
      } else {
        tvMoney.setText("获得金币");
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    recentView.setTag(position);
    return recentView;
  }
}
