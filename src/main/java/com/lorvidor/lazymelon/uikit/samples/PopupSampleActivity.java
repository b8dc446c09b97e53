/*
 * Demo screen for the two popup kinds: a fixed-layout popup and a list popup built from labels.
 * Both open from button clicks that onClick routes by view id.
 */
package com.lorvidor.lazymelon.uikit.samples;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.widget.BasePopup;
import com.lorvidor.lazymelon.uikit.widget.ListPopup;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;

public class PopupSampleActivity extends BaseActivity implements View.OnClickListener {

  public static void start(Context context) {
    context.startActivity(new Intent(context, PopupSampleActivity.class));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_popup_sample);
    findViewById(R.id.simple_popup).setOnClickListener(this);
    findViewById(R.id.list_popup).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.simple_popup) {
      new SimplePopup(this).show();
    } else if (v.getId() == R.id.list_popup) {
      // ListPopup stores each item's int tag on its view, so the shared listener reads it back
      // with getTag() to tell items apart; for example, tapping the second item toasts "item 1
      // click".
      ListPopup.newBuilder(this)
          .addItem("item1", 0)
          .addItem("item2", 1)
          .addItem("item3", 2)
          .setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Toaster.show("item " + v.getTag() + " click");
            }
          })
          .build()
          .show();
    }
  }

  /**
   * Supplies only a layout; BasePopup inflates it and looks up its dim and content views for the
   * show and hide animations.
   */
  public static class SimplePopup extends BasePopup {

    SimplePopup(Activity activity) {
      super(activity);
    }

    @Override
    protected int getLayoutId() {
      return R.layout.popup_simple;
    }
  }
}
