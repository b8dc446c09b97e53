/*
 * Splits a flat gift list into ViewPager pages of up to 8 gifts. Each page is a RecyclerView in a
 * 4-column grid, backed by a GiftsGridAdapter over a subList of the shared list. It wraps the
 * outer listener so that each selection unselects the previous view and records the new view and
 * gift, which keeps one selection across all pages. It also serves as each grid's
 * GiftSelectionProvider.
 */
package com.zalretor.gift.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.util.CollectionUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.gift.network.entity.Gift;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GiftsPagerAdapter extends PagerAdapter implements GiftsGridAdapter.GiftSelectionProvider {
  private Context context;
  private List<Gift> gifts;
  private LinkedList<View> recycledViews;
  private GiftsGridAdapter.GiftClickListener clickListener;

  private View selectedView;
  private Gift selectedGift;

  public GiftsPagerAdapter(Context context, GiftsGridAdapter.GiftClickListener clickListener) {
    gifts = new ArrayList<>();
    recycledViews = new LinkedList<>();
    this.context = context;
    this.clickListener = clickListener;
  }

  /**
   * Copies into the adapter's own list; with getItemPosition returning POSITION_NONE,
   * notifyDataSetChanged rebuilds every page.
   */
  public void setGifts(List<Gift> gifts) {
    this.gifts.clear();
    this.gifts.addAll(gifts);
    notifyDataSetChanged();
  }

  // Each page holds up to 8 gifts.
  @Override
  public int getCount() {
    // Example: 17 gifts give ceil(17/8f) = 3 pages; 0 gifts give 0.
    return (int) Math.ceil(gifts.size()/8f);
  }

  @Override
  public boolean isViewFromObject(View view, Object o) {
    return view == o;
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    // POSITION_NONE makes the pager re-instantiate all pages after a data change instead of
    // keeping the old grids.
    return POSITION_NONE;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View convertView;
    if (CollectionUtil.isCollectionEmpty(recycledViews)) {
      convertView = LayoutInflater.from(context).inflate(R.layout.gift_gifts_grid, null);
    } else {
      convertView = recycledViews.getFirst();
    }

    container.addView(convertView);
    RecyclerView recyclerView = (RecyclerView) convertView;
    // Example: page 2 of 17 gifts has offset 16 and end 24, clamped to realEnd 17, so it shows one
    // gift.
    int offset = position * 8;
    int end = offset + 8;
    int realEnd = end > gifts.size() ? gifts.size() : end;

    recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
    GiftsGridAdapter gridAdapter = new GiftsGridAdapter(context, gifts.subList(offset, realEnd), new GiftsGridAdapter.GiftClickListener() {
      @Override
      public void onGiftSelected(View view, Gift gift) {
        if (null != clickListener) {
          clickListener.onGiftSelected(view, gift);
        }

        if (null != selectedView) {
          selectedView.setSelected(false);
        }

        selectedView = view;
        selectedGift = gift;
      }

      @Override
      public void onGiftClicked(View view, Gift gift) {
        if (null != clickListener) {
          clickListener.onGiftClicked(view, gift);
        }
      }
    });
    gridAdapter.setSelectionProvider(this);

    // Only the first page auto-selects its first cell, and only while nothing has been selected
    // yet.
    if (null == selectedView && position == 0) {
      gridAdapter.setSelectFirstOnBind(true);
    }

    recyclerView.setAdapter(gridAdapter);

    return convertView;
  }

  /**
   * Before any selection this falls back to the first gift, which is the cell page 0 auto-selects,
   * or to null when the list is empty.
   */
  public Gift getSelectedGift() {
    return null == selectedView ?
        (CollectionUtil.isCollectionEmpty(gifts) ? null : gifts.get(0)) :
        (Gift) selectedView.getTag();
  }

  @Override
  public long getSelectedId() {
    return null == selectedGift ? 0 : selectedGift.getId();
  }
}
