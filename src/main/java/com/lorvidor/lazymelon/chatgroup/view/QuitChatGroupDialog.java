/*
 * A confirmation dialog for leaving a chat group. It ignores back presses and outside taps, is
 * centred and as wide as the screen, and on confirm posts a QuitChatGroupEvent on the default
 * EventBus.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lorvidor.lazymelon.chatgroup.model.QuitChatGroupEvent;
import com.lorvidor.lazymelon.utilView.BaseDialog;
import com.zalretor.android.jarvis.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Confirmation dialog. Confirm passes a new QuitChatGroupEvent to EventBus.getDefault().d and then closes.
 * Cancel only closes.
 */
public class QuitChatGroupDialog extends BaseDialog{

  private String groupId;

  @Override
  protected void onStart() {
    super.onStart();
    Window window = getWindow();
    if (window != null) {
      // 窗口居中显示 & 宽度铺满
      window.setGravity(Gravity.CENTER);
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      //调整dialog横向的左右间距
      WindowManager.LayoutParams attributes = window.getAttributes();
      // horizontalMargin is a fraction of the screen width, so 0.3f leaves wide side gaps around
      // the MATCH_PARENT width set above.
      attributes.horizontalMargin = 0.3f;
      window.setAttributes(attributes);
    }

  }

  public QuitChatGroupDialog(@NonNull Context context, boolean isPk) {
    super(context, isPk);

    // With both turned off, only the confirm and cancel handlers close the dialog.
    setCanceledOnTouchOutside(false);
    setCancelable(false);
  }

  public QuitChatGroupDialog setGroupId(String groupId) {
    this.groupId = groupId;
    return this;
  }

  @Override
  protected void confirmClick() {
    // The event is posted before dismiss, so subscribers receive it while the dialog is still
    // open.
    EventBus.getDefault().post(new QuitChatGroupEvent());
    dismiss();
  }

  @Override
  protected void cancelClick() {
    dismiss();
  }

  @Override
  protected int getContentView() {
    return R.layout.dialog_quit_chat_group;
  }

}
