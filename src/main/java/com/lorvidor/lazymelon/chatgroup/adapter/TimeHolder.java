/*
 * Renders a timestamp row in the chat list. The message's epoch-millisecond time becomes relative
 * text through TimeAgoFormatter, and the label's vertical margins depend on whether the row is the
 * first in the list. The click, activation and reporting hooks inherited from ChatViewHolder do
 * nothing for this row type.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.util.TimeAgoFormatter;
import com.zalretor.android.jarvis.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHolder extends ChatViewHolder {

  private TextView tvTime;

  public TimeHolder(View itemView, ChatProxy proxy) {
    super(itemView, proxy);
    tvTime = itemView.findViewById(R.id.tv_time);
  }

  @Override
  public void bindData(ChatMessage chat, int position) {
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvTime.getLayoutParams();
    // The first row gets 16dp above instead of 8dp, and every row gets 8dp below. Both branches
    // set both margins because a recycled holder keeps whatever margins an earlier bind left on
    // it.
    if (position == 0) {
      layoutParams.topMargin = DensityUtil.dpToPx(MainApplication.getInstance(), 16.0F);
      layoutParams.bottomMargin = DensityUtil.dpToPx(MainApplication.getInstance(), 8.0F);
    } else {
      layoutParams.topMargin = DensityUtil.dpToPx(MainApplication.getInstance(), 8.0F);
      layoutParams.bottomMargin = DensityUtil.dpToPx(MainApplication.getInstance(), 8.0F);
    }
    tvTime.setLayoutParams(layoutParams);
    tvTime.setText(parseTime(chat));
  }

  private String parseTime(ChatMessage chat) {
    TimeAgoFormatter timeAgoFormatter = new TimeAgoFormatter();
    // Formatting to whole seconds and parsing back gives a Date cut to the second. For example,
    // 1700000000123 ms becomes 1700000000000 ms before it reaches formatTimeAgo.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      String timeAgo = timeAgoFormatter
          .formatTimeAgo(simpleDateFormat.parse(simpleDateFormat.format(new Date(chat.time))));
      return timeAgo;
    } catch (ParseException e) {
      e.printStackTrace();
      return simpleDateFormat.format(new Date(chat.time));
    }
  }

  @Override
  protected void onClick(ChatMessage chat, int position) {

  }

  @Override
  protected void deactivate() {

  }

  @Override
  protected boolean isSupportReport() {
    return false;
  }

  @Override
  protected void activate() {

  }
}
