package com.lorvidor.lazymelon.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the layouts of a resizing root view: the
 * keyboard counts as open while it hides more than a quarter of the screen.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnSoftKeyBoardStateChangeListener {
        void onStateChanged(boolean opened, int keyboardHeight);
    }

    private final View rootView;
    private boolean opened;
    private OnSoftKeyBoardStateChangeListener listener;

    public SoftKeyboardStateWatcher(View rootView, boolean opened) {
        this.rootView = rootView;
        this.opened = opened;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setOnSoftKeyBoardStateChangeListener(OnSoftKeyBoardStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        int keyboardHeight = screenHeight - visible.bottom;
        boolean nowOpened = keyboardHeight > screenHeight / 4;
        if (nowOpened != opened) {
            opened = nowOpened;
            if (listener != null) {
                listener.onStateChanged(opened, nowOpened ? keyboardHeight : 0);
            }
        }
    }
}
