/*
 * Demo screen for the Toaster variants: short and long durations, a toast with an icon, and one
 * shown through this activity's Context. Each button routes to onClick, which picks the variant by
 * view id.
 */
package com.lorvidor.lazymelon.uikit.samples;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;

public class ToastSampleActivity extends BaseActivity implements View.OnClickListener {

  public static void start(Context context) {
    context.startActivity(new Intent(context, ToastSampleActivity.class));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_toast_sample);
    findViewById(R.id.toast_short).setOnClickListener(this);
    findViewById(R.id.toast_long).setOnClickListener(this);
    findViewById(R.id.toast_icon).setOnClickListener(this);
    findViewById(R.id.toast_context).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.toast_short) {
      Toaster.show("text", Toaster.durationShort);
    } else if (v.getId() == R.id.toast_long) {
      Toaster.show("text", Toaster.durationLong);
    } else if (v.getId() == R.id.toast_icon) {
      // The builder form is used for the icon variant, since the static show calls here take only
      // text and a duration.
      Toaster.builder()
          .setText("text")
          .setIcon(getResources().getDrawable(R.drawable.flower))
          .show();
    } else if (v.getId() == R.id.toast_context) {
      // Passes this activity as the Context, unlike the other three calls, which take none.
      Toaster.show(this, "text");
    }
  }
}
