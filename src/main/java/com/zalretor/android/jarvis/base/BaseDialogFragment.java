package com.zalretor.android.jarvis.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the room's dialogs: the dialog takes getStyleId(), its view is provideContentViewId() handed to
 * bindView, and initWindow() sizes and places the window when the dialog starts.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int provideContentViewId();

    public abstract void bindView(View view);

    public int getStyleId() {
        return 0;
    }

    public int checkGravity() {
        return Gravity.CENTER;
    }

    public float getDimAmount() {
        return 0.5f;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getStyleId());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(provideContentViewId(), container, false);
        bindView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            initWindow();
        }
    }

    protected void initWindow() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = getDimAmount();
        lp.width = getWidth() > 0 ? getWidth() : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = getHeight() > 0 ? getHeight() : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = checkGravity();
        window.setAttributes(lp);
    }

    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }
}
