/*
 * Renders one page of gifts as grid cells, each with an image, an optional corner badge, a name,
 * and either a free count or a price. It also tracks which cell is selected. A click reports
 * onGiftClicked and then calls selectView, which reports onGiftSelected and only then marks the
 * view selected. On bind, a cell is selected if it is position 0 while selectFirstOnBind is set,
 * or if its gift id matches the optional GiftSelectionProvider. Every other cell is unselected, so
 * recycled views keep no stale highlight.
 */
package com.zalretor.gift.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.util.CollectionUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.gift.network.entity.Gift;
import com.zalretor.libs.glide.ImageLoader2;

import java.util.List;

public class GiftsGridAdapter extends RecyclerView.Adapter<GiftsGridAdapter.GiftViewHolder> {
  private Context context;
  private List<Gift> gifts;
  private GiftClickListener clickListener;
  /**
   * A single animation instance is loaded once and reused for every cell's click.
   */
  private Animation clickAnimation;

  /**
   * One-shot flag: the first bind of position 0 uses it up and clears it.
   */
  private boolean selectFirstOnBind;
  private GiftSelectionProvider selectionProvider;

  public void setSelectionProvider(GiftSelectionProvider selectionProvider) {
    this.selectionProvider = selectionProvider;
  }

  public GiftsGridAdapter(Context context, List<Gift> gifts, GiftClickListener clickListener) {
    this.context = context;
    this.gifts = gifts;
    this.clickListener = clickListener;
    clickAnimation = AnimationUtils.loadAnimation(context, R.anim.live_btn_scale);
  }

  public void setSelectFirstOnBind(boolean selectFirstOnBind) {
    this.selectFirstOnBind = selectFirstOnBind;
  }

  @Override
  public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View convertView = View.inflate(context, R.layout.gift_gift_grid_item, null);
    return new GiftViewHolder(convertView);
  }

  @Override
  public void onBindViewHolder(GiftViewHolder holder, int position) {
    Gift gift = gifts.get(position);
    ImageLoader2.with(context)
        .load(gift.getImageUrl())
        .placeholder(R.drawable.gift_transparent)
        .into(holder.giftImage);

    // The badge URL also decides visibility; hiding the badge in the else branch stops a recycled
    // cell from showing another gift's badge.
    if (!TextUtils.isEmpty(gift.getCorner_mark())) {
      holder.cornerImage.setVisibility(View.VISIBLE);
      ImageLoader2.with(context)
          .load(gift.getCorner_mark())
          .into(holder.cornerImage);
    }else {
      holder.cornerImage.setVisibility(View.GONE);
    }

    holder.nameView.setText(gift.getName());
    holder.itemView.setOnClickListener(view -> onGiftClicked(holder, view));
    holder.itemView.setTag(gift);
    // Example: with the flag set, binding position 0 selects it and clears the flag, so a later
    // rebind of position 0 falls through to the id check.
    if (selectFirstOnBind && position == 0) {
      selectView(holder.itemView);
      selectFirstOnBind = false;
    } else {
      // Reselecting on rebind goes through selectView, so onGiftSelected fires again with the
      // newly bound view.
      if (null != selectionProvider && selectionProvider.getSelectedId() == gift.getId()) {
        selectView(holder.itemView);
      } else {
        holder.itemView.setSelected(false);
      }
    }

    // A positive free count shows that count, hides the price and switches the unit label to the
    // free text; otherwise the price and the currency unit are shown.
    if (gift.getFreeCount() > 0) {
      holder.freeCountView.setVisibility(View.VISIBLE);
      holder.freeCountView.setText(gift.getFreeCount() + "");
      holder.priceView.setVisibility(View.GONE);
      holder.priceUnitView.setText("免费");
    } else {
      holder.freeCountView.setVisibility(View.GONE);
      holder.priceView.setVisibility(View.VISIBLE);
      holder.priceView.setText(gift.getPrice() + "");
      holder.priceUnitView.setText("V币");
    }
  }

  /**
   * The gift is read from the tag that onBindViewHolder put on this row.
   */
  private void onGiftClicked(GiftViewHolder holder, View view) {
    if (null != clickListener) {
      clickListener.onGiftClicked(view, (Gift) view.getTag());
    }
    selectView(holder.itemView);
    holder.giftImage.startAnimation(clickAnimation);
  }

  /**
   * The listener runs before setSelected(true), so a listener that clears the previous selection
   * cannot undo this view's highlight.
   */
  private void selectView(View view) {
    if (null != clickListener) {
      clickListener.onGiftSelected(view, (Gift) view.getTag());
    }
    view.setSelected(true);
  }

  @Override
  public int getItemCount() {
    return CollectionUtil.isCollectionEmpty(gifts) ? 0 : gifts.size();
  }

  public interface GiftClickListener {

    void onGiftSelected(View view, Gift gift);

    void onGiftClicked(View view, Gift gift);
  }

  /**
   * Lets a rebound cell restore its highlight by comparing gift ids.
   */
  public interface GiftSelectionProvider {

    long getSelectedId();
  }

  static class GiftViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private ImageView giftImage;
    private TextView nameView;
    private TextView priceView;
    private TextView priceUnitView;
    private TextView freeCountView;
    private ImageView cornerImage;

    public GiftViewHolder(View itemView) {
      super(itemView);
      bindViews(itemView);
    }

    private void bindViews(View view) {
      itemView = view;
      giftImage = view.findViewById(R.id.iv_gift);
      nameView = view.findViewById(R.id.tv_gift_name);
      priceView = view.findViewById(R.id.tv_gift_price);
      priceUnitView = view.findViewById(R.id.tv_gift_price_unit);
      freeCountView = view.findViewById(R.id.tv_free_count);
      cornerImage = view.findViewById(R.id.iv_gift_tag);
    }
  }
}
