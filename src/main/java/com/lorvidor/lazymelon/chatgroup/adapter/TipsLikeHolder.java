/*
 * Shows a tip row made of its text plus a UserGroupLayout filled with the message's users, drawn
 * at the size of the 20dp dimension resource. The click, activation and reporting hooks inherited
 * from the base class do nothing here.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.view.View;
import android.widget.TextView;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.chatgroup.view.UserGroupLayout;
import com.zalretor.android.jarvis.R;

public class TipsLikeHolder extends ChatViewHolder {

  private TextView tvTips;
  private final UserGroupLayout uglTipsLike;

  public TipsLikeHolder(View itemView, ChatProxy proxy) {
    super(itemView, proxy);
    tvTips = itemView.findViewById(R.id.tv_tips_like);
    uglTipsLike = itemView.findViewById(R.id.ugl_tips_like);
  }

  @Override
  public void bindData(ChatMessage chat, int position) {
    tvTips.setText(chat.content);
    // getDimensionPixelSize converts the 20dp resource to whole pixels for the current screen
    // density. The size is applied on every bind, ahead of setData.
    uglTipsLike.setSize(
        MainApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.size_20dp));
    uglTipsLike.setData(chat.getUsers(), 3);
  }

  @Override
  protected void onClick(ChatMessage chat, int position) {

  }

  @Override
  protected void deactivate() {

  }

  @Override
  protected boolean isSupportReport() {
    // Returning false excludes this row type from the base class's reporting support.
    return false;
  }

  @Override
  protected void activate() {

  }
}
