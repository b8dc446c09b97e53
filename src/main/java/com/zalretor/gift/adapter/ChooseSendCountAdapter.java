/*
 * Binds a list of GiftCountItem entries into rows that show each entry's name and count. Each row
 * stores its item as the view tag, because the shared View.OnClickListener only receives the
 * clicked View and must read the chosen item back from getTag().
 */
package com.zalretor.gift.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidor.lazymelon.util.CollectionUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.gift.network.entity.GiftCountItem;

import java.util.List;

public class ChooseSendCountAdapter extends RecyclerView.Adapter<ChooseSendCountAdapter.CountViewHolder> {

  private Context context;
  private List<GiftCountItem> items;
  private View.OnClickListener clickListener;

  public ChooseSendCountAdapter(Context context, List<GiftCountItem> items, View.OnClickListener clickListener) {
    this.context = context;
    this.items = items;
    this.clickListener = clickListener;
  }

  @Override
  public CountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View convertView = View.inflate(context, R.layout.gift_gift_count_item, null);
    return new CountViewHolder(convertView);
  }

  @Override
  public void onBindViewHolder(CountViewHolder holder, int position) {
    GiftCountItem item = items.get(position);
    holder.nameView.setText(item.getName());
    holder.countView.setText(item.getCount() + "");
    // The tag is refreshed on every bind, so a recycled row's click reports the item it currently
    // shows, not one from an earlier bind.
    holder.itemView.setOnClickListener(this::onItemClick);
    holder.itemView.setTag(item);
  }

  /**
   * Clicks go through this wrapper so that rows stay inert when the adapter was built with a null
   * listener.
   */
  private void onItemClick(View view) {
    if (null != clickListener) {
      clickListener.onClick(view);
    }
  }

  @Override
  public int getItemCount() {
    // The row count comes from items unless CollectionUtil reports the list empty, in which case
    // no rows are shown.
    return CollectionUtil.isCollectionEmpty(items) ? 0 : items.size();
  }

  /**
   * Looks up the row's views once per inflated row, so binding only has to set text.
   */
  static class CountViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private TextView nameView;
    private TextView countView;

    public CountViewHolder(View itemView) {
      super(itemView);
      bindViews(itemView);
    }

    private void bindViews(View itemView) {
      this.itemView = itemView;
      nameView = itemView.findViewById(R.id.tv_name);
      countView = itemView.findViewById(R.id.tv_count);
    }
  }
}
