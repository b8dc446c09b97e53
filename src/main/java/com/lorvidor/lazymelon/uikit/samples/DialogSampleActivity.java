/*
 * Demo screen that shows each dialog type from the uikit dialog package when one of four buttons
 * is tapped. onCreate wires every button to this activity, and onClick picks the dialog by the
 * clicked view's id. Each dialog gets the support FragmentManager so it is attached to this
 * activity.
 */
package com.lorvidor.lazymelon.uikit.samples;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.dialog.AlertDialogHelper;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.LoadingDialog;
import com.lorvidor.lazymelon.uikit.dialog.ToastDialog;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;

public class DialogSampleActivity extends BaseActivity implements View.OnClickListener {

  public static void start(Context context) {
    context.startActivity(new Intent(context, DialogSampleActivity.class));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dialog_sample);
    findViewById(R.id.alert).setOnClickListener(this);
    findViewById(R.id.toast).setOnClickListener(this);
    findViewById(R.id.loading).setOnClickListener(this);
    findViewById(R.id.loading_small).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.alert) {
      // Builds alert parameters and attaches a listener that answers the confirm and cancel
      // buttons with a toast. The resulting dialog is then shown through the support
      // FragmentManager.
      new AlertDialogHelper.AlertParams()
          .setTitle("标题")
          .setContent("内容")
          .setCancelText("取消")
          .setConfirmText("确定")
          .show(new AlertDialogHelper.AlertListener() {
            @Override
            public void onConfirmClick(View v, DialogFragment dialog) {
              Toaster.show("confirm");
            }

            @Override
            public void onCancelClick(View v, DialogFragment dialog) {
              Toaster.show("cancel");
            }
          }).showDialog(getSupportFragmentManager());
    } else if (v.getId() == R.id.toast) {
      // The chain ends at build(); no separate show call follows in this handler.
      ToastDialog.builder(getSupportFragmentManager())
          .setTitle("text")
          .setMessage("text2")
          .setIcon(getResources().getDrawable(R.drawable.flower))
          .build();
    } else if (v.getId() == R.id.loading) {
      LoadingDialog.show(getSupportFragmentManager());
    } else if (v.getId() == R.id.loading_small) {
      // Same loading dialog, built with explicit size and color values instead of the default show
      // call.
      LoadingDialog
          .builder(getSupportFragmentManager())
          .setSize(2)
          .setColor(1)
          .build();
    }
  }
}
