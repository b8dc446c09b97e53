/*
 * Entry screen of the samples, where each of five buttons opens one sample activity. onCreate
 * registers this activity as the listener for all five. onClick maps the clicked view's id to that
 * sample's static start method, which builds an explicit Intent from the given Context.
 */
package com.lorvidor.lazymelon.uikit.samples;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.zalretor.android.jarvis.R;

public class UiKitSampleActivity extends BaseActivity implements View.OnClickListener{

  public static void start(Context context) {
    context.startActivity(new Intent(context, UiKitSampleActivity.class));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_uikit_sample);
    findViewById(R.id.dialog).setOnClickListener(this);
    findViewById(R.id.popup).setOnClickListener(this);
    findViewById(R.id.skeleton).setOnClickListener(this);
    findViewById(R.id.tab_layout).setOnClickListener(this);
    findViewById(R.id.toast).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Ids not in this chain fall through and do nothing.
    if (v.getId() == R.id.toast) {
      ToastSampleActivity.start(this);
    } else if (v.getId() == R.id.dialog) {
      DialogSampleActivity.start(this);
    } else if (v.getId() == R.id.popup) {
      PopupSampleActivity.start(this);
    } else if (v.getId() == R.id.skeleton) {
      SkeletonSampleActivity.start(this);
    } else if (v.getId() == R.id.tab_layout) {
      TabLayoutSampleActivity.start(this);
    }
  }
}
