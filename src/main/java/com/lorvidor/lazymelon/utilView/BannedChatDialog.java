/*
 * Shows the dialog_banned_chat layout as a dialog with only a confirm control, and tapping confirm
 * closes it.
 */
package com.lorvidor.lazymelon.utilView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalretor.android.jarvis.R;

public class BannedChatDialog extends BaseDialog implements View.OnClickListener {

  public BannedChatDialog(@NonNull Context context) {
    // Passing false means no cancel view is looked up, so the layout needs only the confirm id.
    super(context, false);
  }

  @Override
  protected void confirmClick() {
    dismiss();
  }

  @Override
  protected void cancelClick() {

  }

  @Override
  protected int getContentView() {
    return R.layout.dialog_banned_chat;
  }

  @Override
  public void onClick(View view) {

  }
}
