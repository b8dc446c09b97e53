/*
 * Dialog for dialog_permission whose confirm and cancel handlers record Result.OK or Result.Cancel
 * in result and then close the dialog.
 */
package com.lorvidor.lazymelon.utilView;

import com.zalretor.android.jarvis.R;

public class RequestPermissionDialog extends BaseDialog {

  private Result result;

  protected RequestPermissionDialog() {
    super(null, false);
  }

  @Override
  protected void confirmClick() {
    result = Result.OK;
    dismiss();
  }

  @Override
  protected void cancelClick() {
    result = Result.Cancel;
    dismiss();
  }

  @Override
  protected int getContentView() {
    return R.layout.dialog_permission;
  }

  public enum Result {
    Cancel,
    OK,
  }
}
