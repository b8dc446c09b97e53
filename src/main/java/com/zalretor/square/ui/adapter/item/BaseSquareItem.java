/*
 * Base for square row items: it keeps the row's view holder and an optional data value, and
 * resolves the item's list position through that holder.
 */
package com.zalretor.square.ui.adapter.item;

import android.support.v7.widget.RecyclerView;

import com.lorvidor.lazymelon.adapter.BaseViewHolder;
import com.zalretor.square.ui.adapter.holder.BaseSquareHolder;

public abstract class BaseSquareItem<H extends RecyclerView.ViewHolder, T> {

  private T data;

  protected H holder;

  public BaseSquareItem(H holder) {
    this.holder = holder;
  }

  public void setData(T data) {
    this.data = data;
  }

  protected T getData() {
    return data;
  }

  /**
   * A BaseViewHolder must also be a BaseSquareHolder for the cast; other holders use
   * RecyclerView's adapter position.
   */
  public int getPosition() {
    if (holder instanceof BaseViewHolder) {
      return (((BaseSquareHolder) holder).getItemPosition());
    } else {
      return holder.getAdapterPosition();
    }
  }
}
