/*
 * Adapter for a fixed top-three flower ranking. setData pads or trims the given ranks to three
 * slots, using null for missing ranks. onBindViewHolder draws each slot as a scaled-down rank
 * avatar. After any setData call the list holds exactly three entries, so the item count stays at
 * three.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.chatgroup.model.RankData;
import com.lorvidor.lazymelon.chatgroup.view.RankAuthorView;
import com.zalretor.android.jarvis.R;

import java.util.ArrayList;
import java.util.List;

public class FlowerRankAdapter extends RecyclerView.Adapter<FlowerRankAdapter.RankHolder> {

  /**
   * Empty until setData is first called, so the adapter shows no items before that.
   */
  private List<RankData> list = new ArrayList<>();
  private final int MAX_NUM = 3;

  @NonNull @Override public RankHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new RankHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rank_author_item, parent,
            false));
  }

  /**
   * Scale is set on every bind. Slot 0 is rank 1. A null slot hides the rank icon and clears the
   * avatar, so a slot emptied by setData keeps no earlier user's. The flower is always hidden.
   */
  @Override public void onBindViewHolder(@NonNull RankHolder holder, int position) {
    holder.itemView.setScaleX(0.53f);
    holder.itemView.setScaleY(0.53f);
    if (list.get(position) != null) {
      holder.rankAuthorView.loadRankIcon(position + 1, list.get(position).getCrown());
      // A rank without an icon gets a placeholder chosen by its slot index. The certification
      // update runs only when a real icon is loaded.
      if (TextUtils.isEmpty(list.get(position).getUser_icon())) {
        holder.rankAuthorView.loadPlaceHolderIcon(position);
      } else {
        holder.rankAuthorView.getAuthorView()
            .loadImage(holder.itemView.getContext(), list.get(position).getUser_icon(),
                R.drawable.v8_author_avatar_default);
        holder.rankAuthorView.getAuthorView().updateCertification(0, false, 0);
      }
    } else {
      holder.rankAuthorView.loadRankIcon(0, null);
      holder.rankAuthorView.getAuthorView().getIconView().setImageDrawable(null);
    }

    holder.rankAuthorView.setFlowerVisible(View.GONE);
  }

  @Override public int getItemCount() {
    return list.size();
  }

  /**
   * For example, two ranks give [r1, r2, null], five ranks give only the first three, and null or
   * empty gives three nulls. Entries are copied into this adapter's own list, so adding to or
   * removing from tmp afterwards does not change what is shown.
   */
  public void setData(List<RankData> tmp) {
    list.clear();
    if (tmp == null || tmp.isEmpty()) {
      for (int i = 0; i < MAX_NUM; i++) {
        list.add(null);
      }
    } else {
      if (tmp.size() < MAX_NUM) {
        list.addAll(tmp);
        for (int i = tmp.size(); i < MAX_NUM; i++) {
          list.add(null);
        }
      } else {
        list.addAll(tmp.subList(0, MAX_NUM));
      }
    }
    notifyDataSetChanged();
  }

  public static class RankHolder extends RecyclerView.ViewHolder {

    public RankAuthorView rankAuthorView;

    public RankHolder(View itemView) {
      super(itemView);
      rankAuthorView = itemView.findViewById(R.id.vw_author_item);
    }
  }
}
