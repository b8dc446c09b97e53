/*
 * Row holder for one titled group of selectable tags in the edit-user-info list. bindData fills a
 * TagFlowLayout with tag views that allow one selection. On each selection change it writes the
 * chosen tag strings back into the EditUserInfoTag before notifying the listener, so the listener
 * sees the updated model.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.model.EditUserInfoTag;
import com.lorvidor.lazymelon.chatgroup.view.flowlayout.FlowLayout;
import com.lorvidor.lazymelon.chatgroup.view.flowlayout.TagAdapter;
import com.lorvidor.lazymelon.chatgroup.view.flowlayout.TagFlowLayout;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.jarvis.R;

import java.util.HashSet;
import java.util.Set;

public class EditUserInfoHolder extends RecyclerView.ViewHolder {

  private TextView mTvTitle;
  private TagFlowLayout mFlTags;

  public EditUserInfoHolder(View itemView) {
    super(itemView);
    mTvTitle = itemView.findViewById(R.id.tv_title);
    mFlTags = itemView.findViewById(R.id.fl_tags);
  }

  public void bindData(Context context, final EditUserInfoTag tagsBean,
      final OnTagSelectedListener onTagSelectedListener) {
    // A missing bean, an empty title or an empty tag list hides both the title and the tags
    // instead of showing a partial row.
    if(tagsBean == null || TextUtils.isEmpty(tagsBean.getTitle())
        || tagsBean.getTags() == null || tagsBean.getTags().isEmpty()) {
      mTvTitle.setVisibility(View.GONE);
      mFlTags.setVisibility(View.GONE);
    } else {
      mTvTitle.setVisibility(View.VISIBLE);
      mFlTags.setVisibility(View.VISIBLE);
      mTvTitle.setText(tagsBean.getTitle());
      mFlTags.setMaxSelectCount(1);
      mFlTags.setAdapter(new TagAdapter<String>(tagsBean.getTags()) {
        @Override
        public View getView(FlowLayout parent, int position, String tag) {

          TextView tagView = (TextView) LayoutInflater.from(context).inflate(
              R.layout.view_chat_group_edit_user_info_tag_item_tv,
              mFlTags, false);
          // Four tags share a row, each as wide as the screen minus 70dp, divided by 4. On a
          // 1080px screen at density 3 that is (1080 - 210) / 4 = 217px.
          tagView.setWidth((DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 70)) / 4);
          tagView.setHeight(DensityUtil.dip2px(context, 30));
          tagView.setMaxEms(4);
          tagView.setMaxLines(1);

          ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          // Every tag except the first in each group of four gets a 10dp left gap. Every tag from
          // position 4 onward gets a 5dp top gap.
          if(position % 4 != 0) {
            ((LinearLayout.LayoutParams) params).leftMargin = DensityUtil.dip2px(context, 10);
          }
          if(position > 3) {
            ((LinearLayout.LayoutParams) params).topMargin = DensityUtil.dip2px(context, 5);
          }
          tagView.setLayoutParams(params);
          // Text is cut to its first four characters. A null or empty tag shows as blank.
          tagView.setText(TextUtils.isEmpty(tag) ? "" : tag.length() > 4 ? tag.substring(0, 4) : tag);
          return tagView;
        }
      });

      mFlTags.getSelectedList();
      mFlTags.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
        @Override
        public void onSelected(Set<Integer> selectPosSet) {
          // The selection is rebuilt from scratch on each change, and any index outside the tag
          // list is ignored, so the saved set holds only real tags.
          Set<String> set = new HashSet<>();
          for(int idx : selectPosSet) {
            if(idx >= 0 && idx < tagsBean.getTags().size()) {
              set.add(tagsBean.getTags().get(idx));
            }
          }
          tagsBean.setSelectTags(set);

          onTagSelectedListener.onSelectedChanged();
        }
      });
    }
  }
}
