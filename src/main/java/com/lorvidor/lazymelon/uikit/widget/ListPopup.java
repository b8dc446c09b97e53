/*
 * Bottom popup that lists text items, each carrying an int tag, and sends item clicks to one
 * shared listener. The Builder collects labels and tags in matching order and hands its lists and
 * listener to a new ListPopup. The item views are created only when BasePopup first inflates the
 * layout on show and calls onContentCreated.
 */
package com.lorvidor.lazymelon.uikit.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;

import java.util.ArrayList;
import java.util.List;

public class ListPopup extends BasePopup {

  public static Builder newBuilder(Activity activity) {
    return new Builder(activity);
  }

  private List<String> labels;
  private List<Integer> tags;
  private int selectedIndex;
  private View.OnClickListener itemClickListener;

  private ListPopup(Activity activity) {
    super(activity);
  }

  private void init(List<String> labels, List<Integer> tags, int selectedIndex) {
    this.tags = tags;
    this.labels = labels;
    this.selectedIndex = selectedIndex;
  }

  private void setOnClickListener(View.OnClickListener onClickListener) {
    this.itemClickListener = onClickListener;
  }

  @Override
  protected void onContentCreated(View contentView) {
    super.onContentCreated(contentView);
    LinearLayout content = contentView.findViewById(R.id.content);
    int i = 0;
    // addItem grows labels and tags together, so index i pairs each label with its tag. Items are
    // inserted at positions 0, 1, 2 ahead of any children the layout already holds.
    for (String label : labels) {
      View item = createItemView(content, label, tags.get(i));
      content.addView(item, i++);
    }
  }

  private FrameLayout createItemView(ViewGroup parent, String label, int tag) {
    // Inflated against the parent for its layout params but not attached, since the caller adds
    // it. The tag set here is what the click listener reads back.
    FrameLayout item = (FrameLayout) LayoutInflater.from(activity)
        .inflate(R.layout.popup_list_item, parent, false);
    TextView text = item.findViewById(android.support.v4.R.id.text);
    text.setText(label);
    item.setOnClickListener(itemClickListener);
    item.setTag(tag);
    return item;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.popup_list;
  }

  public static class Builder {

    private Activity activity;

    private List<String> labels;
    private List<Integer> tags;
    private int selectedIndex;
    private View.OnClickListener clickListener;

    private Builder(Activity activity) {
      labels = new ArrayList<>();
      tags = new ArrayList<>();
      this.activity = activity;
    }

    public Builder addItem(String label, int tag) {
      tags.add(tag);
      labels.add(label);
      return this;
    }

    public Builder setItemClickListener(View.OnClickListener onClickListener) {
      this.clickListener = onClickListener;
      return this;
    }

    public ListPopup build() {
      ListPopup popup = new ListPopup(activity);
      // The builder's own list objects are passed, not copies, so the popup shares them.
      popup.init(labels, tags, selectedIndex);
      popup.setOnClickListener(clickListener);
      return popup;
    }
  }
}
