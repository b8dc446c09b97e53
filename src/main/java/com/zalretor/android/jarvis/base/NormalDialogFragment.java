package com.zalretor.android.jarvis.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog counterpart of NormalFragment: inflates getDialogViewId() into rootView and calls initView(); the
 * presenter comes in through setPresenter.
 */
public abstract class NormalDialogFragment<P> extends DialogFragment {
    protected View rootView;
    protected P presenter;

    public abstract int getDialogViewId();

    public abstract void initView();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getDialogViewId(), container, false);
        initView();
        return rootView;
    }
}
