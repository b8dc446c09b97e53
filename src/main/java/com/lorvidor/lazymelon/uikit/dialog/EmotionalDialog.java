/*
 * Alert dialog variant that adds a title background image to the base AlertDialogHelper bindings,
 * using the dialog_emotional layout. EmotionalBuilder supplies the params and creates this helper.
 */
package com.lorvidor.lazymelon.uikit.dialog;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zalretor.android.jarvis.R;

public class EmotionalDialog extends AlertDialogHelper {
  @Override
  protected void bindViews(ViewHolder vh, AlertParams ap, AlertListener alertListener,
      DialogFragment dialogFragment) {
    super.bindViews(vh, ap, alertListener, dialogFragment);
    // The cast relies on ap coming from EmotionalBuilder, which createHelper pairs with this
    // class.
    EmotionalBuilder emotionalParams = (EmotionalBuilder) ap;

    Drawable drawable = null;
    // Precedence is an explicit Drawable, then a positive iconResId, then the default background.
    // Since iconResId starts as that default, the last branch runs only when the id is 0 or
    // negative.
    if (emotionalParams.icon != null) {
      drawable = emotionalParams.icon;
    } else if (emotionalParams.iconResId > 0) {
      drawable = vh.getRootView().getContext().getResources().getDrawable(emotionalParams.iconResId);
    }  else {
      // fall back to the default title background
      drawable = vh.getRootView().getContext().getResources().getDrawable(R.drawable.emotional_dialog_title_bg);
    }
    vh.<ImageView>findView(R.id.dialog_title_bg).setBackground(drawable);
  }

  @Override
  protected int getLayout() {
    return R.layout.dialog_emotional;
  }

  public static class EmotionalBuilder extends AlertParams {
    private int iconResId = R.drawable.emotional_dialog_title_bg;
    private Drawable icon;

    @Override
    protected AlertDialogHelper createHelper() {
      return new EmotionalDialog();
    }

    @Override
    public DialogFragment show(AlertListener confirmListener) {
      return super.show(confirmListener);
    }
  }
}
