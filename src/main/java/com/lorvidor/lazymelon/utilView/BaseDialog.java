/*
 * Base for title-less dialogs whose body comes from a subclass layout id. Construction inflates
 * that layout and sets it as the content. One shared listener routes taps on the confirm view, and
 * on the cancel view when requested, to the subclass's confirmClick or cancelClick. show refuses
 * to open over a finishing Activity, and helpers adjust the window background and animations.
 */
package com.lorvidor.lazymelon.utilView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.zalretor.android.jarvis.R;

/**
 * 基础对话框
 */

public abstract class BaseDialog extends Dialog {

  protected Context context;

  /**
   * 确认按钮点击事件
   */
  protected abstract void confirmClick();

  /**
   * 取消按钮点击事件
   */
  protected abstract void cancelClick();

  protected abstract int getContentView();

  protected View contentView;
  protected View confirmView;
  protected View cancelView;

  private DialogClickListener dialogOnclickListener = new DialogClickListener();

  public BaseDialog(@NonNull Context context, boolean hasCancelView) {
    super(context);
    // initParams runs inside the constructor, before subclass fields are initialised, so a
    // subclass's getContentView must not depend on its own fields.
    initParams(context, hasCancelView);
  }

  public BaseDialog(@NonNull Context context, int themeResId, boolean hasCancelView) {
    super(context, themeResId);
    initParams(context, hasCancelView);
  }

  protected void initParams(Context context, boolean hasCancelView) {
    this.context = context;
    // requestWindowFeature has to come before setContentView, because the platform rejects feature
    // requests once content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    contentView = LayoutInflater.from(context).inflate(getContentView(), null);
    setContentView(contentView);
    // The layout must contain id_dialog_confirm_view; otherwise findViewById returns null and the
    // next line throws.
    confirmView = contentView.findViewById(R.id.id_dialog_confirm_view);
    confirmView.setOnClickListener(dialogOnclickListener);

    // Without hasCancelView, cancelView stays null and no view is wired to cancelClick.
    if (hasCancelView) {
      cancelView = contentView.findViewById(R.id.id_dialog_cancel_view);
      cancelView.setOnClickListener(dialogOnclickListener);
    }
  }

  /**
   * 判断Activity是否存活
   */
  private boolean isActivityOk() {
    // A null context counts as unusable, so show does nothing.
    if (context == null) {
      return false;
    }
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      return !activity.isFinishing();
    } else {
      return true;
    }
  }

  /**
   * Skipped when the context is a finishing Activity, while other contexts always pass. dismiss
   * always runs, so a dialog still showing when its Activity finishes goes with it.
   */
  @Override
  public void show() {
    if (!isActivityOk()) {
      return;
    }
    super.show();
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  protected View getRootView() {
    return contentView;
  }

  /**
   * 设置背景透明
   */
  protected void setWindowTransparent() {
    if (getWindow() != null) {
      // ColorDrawable(0) is a fully transparent colour that replaces the window's default
      // background.
      getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
  }

  /**
   * 设置dialog动画
   */
  protected void setWindowAnimations(int styleAnimations) {
    if (getWindow() != null) {
      getWindow().setWindowAnimations(styleAnimations);
    }
  }

  private class DialogClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      // Any other id falls through and is ignored.
      switch (view.getId()) {
        case R.id.id_dialog_confirm_view:
          confirmClick();
          break;

        case R.id.id_dialog_cancel_view:
          cancelClick();
          break;
      }
    }
  }
}
