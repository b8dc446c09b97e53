package com.zalretor.comment.util;

import android.view.View;

import com.lorvidor.lazymelon.util.SoftKeyboardStateWatcher;

/**
 * Tells a comment page when the soft keyboard over its resizing root opens or closes.
 */
public class SoftKeyBoardState {
    public interface OnSoftKeyBoardStateChangeListener {
        void onChange(boolean open, int keyboardHeight);
    }

    private final SoftKeyboardStateWatcher watcher;

    public SoftKeyBoardState(View root) {
        watcher = new SoftKeyboardStateWatcher(root, false);
    }

    public void setOnSoftKeyBoardStateChangeListener(final OnSoftKeyBoardStateChangeListener listener) {
        watcher.setOnSoftKeyBoardStateChangeListener(new SoftKeyboardStateWatcher.OnSoftKeyBoardStateChangeListener() {
            @Override
            public void onStateChanged(boolean opened, int keyboardHeight) {
                listener.onChange(opened, keyboardHeight);
            }
        });
    }
}
