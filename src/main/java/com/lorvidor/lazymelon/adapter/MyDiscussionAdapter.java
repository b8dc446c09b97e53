/*
 * Feeds a RecyclerView with the user's discussion entries, one inflated row per element of reps.
 * setReps and setCheckMode change the list or the check flag and then ask for a full rebind, after
 * which onBindViewHolder hands each row to bindItem, which fills the holder's views from the entry
 * at that position. In check mode each row shows a read-only check box that mirrors the entry's
 * checked state. The avatar in every row comes from the current user's stored icon, not from the
 * entry.
 */
package com.lorvidor.lazymelon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.StringFormatUtils;
import com.lorvidor.lazymelon.network.news.MyDiscussionRep;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;

import java.util.List;

public class MyDiscussionAdapter extends RecyclerView.Adapter<MyDiscussionAdapter.DiscussionViewHolder> {

  Context context;
  List<MyDiscussionRep> reps;
  /**
   * Read on every bind, so a change only reaches the screen through the notifyDataSetChanged in
   * setCheckMode.
   */
  boolean checkMode = false;

  public MyDiscussionAdapter(Context context) {
    this.context = context;
  }

  @Override
  public DiscussionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context)
        .inflate(R.layout.my_discussion_single_line, parent, false);
    return new DiscussionViewHolder(view);
  }

  @Override
  public void onBindViewHolder(DiscussionViewHolder holder, int position) {
    bindItem(holder, position);
  }

  /**
   * Relies on RecyclerView passing only positions below getItemCount, so reps is non-null here.
   */
  public void bindItem(DiscussionViewHolder holder, int pos) {
    MyDiscussionRep rep = reps.get(pos);
    if (checkMode) {
      holder.checkBox.setVisibility(View.VISIBLE);
      holder.checkBox.setChecked(rep.isChecked());
    } else {
      holder.checkBox.setVisibility(View.GONE);
      // Clearing the check keeps a recycled view from carrying a previous row's checked state into
      // normal mode.
      holder.checkBox.setChecked(false);
    }
    loadAvatar(holder.authorIcon);
    holder.viewNum.setText(StringFormatUtils.formatCountShort(rep.getViewNum()));
    holder.addTime.setText(StringFormatUtils.formatTimeAgo(rep.getAddTime()));
    // Type 1 entries get the grey reply prefix from applyText, and every other type shows the
    // content unchanged.
    if (rep.getType() == 1) {
      holder.content.setText(applyText(rep.getContent()));
    } else {
      holder.content.setText(rep.getContent());
    }
    ImageLoader2.with(context).load(rep.getCover()).centerCrop()
        .placeholder(R.drawable.production_default_drawable)
        .dontAnimate().into(holder.cover);
  }

  // Prefixes the reply label and tints it grey.
  private CharSequence applyText(String origin) {
    StringBuilder sb = new StringBuilder();
    sb.append("回复：").append(origin);

    SpannableString text = new SpannableString(sb.toString());
    // Indices 0 to 3 cover exactly the three prefix characters, so for origin "hi" the text is
    // "回复：hi" and only its first three characters are grey.
    text.setSpan(new ForegroundColorSpan(0xFF666666), 0, 3,
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    return text;
  }

  private void loadAvatar(RoundedImageView authorIcon) {
    ImageLoader2.with(context).load(UserInfoManager.getUserIcon(context))
        .placeholder(R.drawable.default_avatar_unlogineds).into(authorIcon);
  }

  @Override
  public int getItemCount() {
    return reps == null ? 0 : reps.size();
  }

  public void setReps(List<MyDiscussionRep> reps) {
    this.reps = reps;
    notifyDataSetChanged();
  }

  public void setCheckMode(boolean isCheckMode) {
    this.checkMode = isCheckMode;
    notifyDataSetChanged();
  }

  class DiscussionViewHolder extends RecyclerView.ViewHolder {

    CheckBox checkBox;
    RoundedImageView authorIcon;
    TextView addTime;
    TextView viewNum;
    TextView content;
    ImageView cover;

    public DiscussionViewHolder(View itemView) {
      super(itemView);
      checkBox = itemView.findViewById(R.id.my_discussion_single_check);
      // Disabled so the user cannot toggle it directly; its state is only set from the entry in
      // bindItem.
      checkBox.setEnabled(false);
      authorIcon = itemView.findViewById(R.id.discussion_author_icon);
      addTime = itemView.findViewById(R.id.discussion_add_time);
      viewNum = itemView.findViewById(R.id.discussion_view_num);
      content = itemView.findViewById(R.id.discussion_content);
      cover = itemView.findViewById(R.id.discussion_production_view);
    }
  }

}
