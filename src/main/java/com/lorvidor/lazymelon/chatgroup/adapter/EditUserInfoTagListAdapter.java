/*
 * Adapter for the edit-user-info tag groups that also gates the chat input. Each holder reports
 * selection changes back here. The adapter then checks every group and enables the input only when
 * each group has at least one selected tag.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.chatgroup.IChatGroupBusiness;
import com.lorvidor.lazymelon.chatgroup.model.EditUserInfoTag;
import com.zalretor.android.jarvis.R;

import java.util.List;

public class EditUserInfoTagListAdapter extends RecyclerView.Adapter<EditUserInfoHolder>
    implements OnTagSelectedListener {

  private IChatGroupBusiness chatGroupBusiness;
  private List<EditUserInfoTag> data;

  public EditUserInfoTagListAdapter(IChatGroupBusiness chatGroupBusiness,
      List<EditUserInfoTag> data) {
    this.chatGroupBusiness = chatGroupBusiness;
    this.data = data;
  }

  public List<EditUserInfoTag> getData() {
    return data;
  }

  @NonNull @Override public EditUserInfoHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    return new EditUserInfoHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_group_edit_info_pop_tags,
            parent,
            false));
  }

  @Override public void onBindViewHolder(@NonNull EditUserInfoHolder holder, int position) {
    // Passes itself as the listener, so a tag change in any row triggers iterateOptionTags.
    holder.bindData(chatGroupBusiness.getChatGroupActivity(), data.get(position), this);
  }

  @Override public int getItemCount() {
    return data.size();
  }

  /**
   * An empty data list leaves enableNext true, so the input is enabled. A single group with a null
   * or empty selection disables the input and applies the disabled background.
   */
  public void iterateOptionTags() {
    boolean enableNext = true;
    for (EditUserInfoTag tags : data) {
      if (tags.getSelectTags() == null || tags.getSelectTags().isEmpty()) {
        enableNext = false;
      }
    }

    if (!enableNext) {
      chatGroupBusiness.setChatInputViewEnable(false, R.drawable.chat_group_audio_bt_unenable_bg);
    } else {
      chatGroupBusiness.setChatInputViewEnable(true, R.drawable.chat_group_audio_bt_enable_bg);
    }
  }

  @Override public void onSelectedChanged() {
    iterateOptionTags();
  }
}
