package com.zalretor.android.jarvis.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the MVP fragments (the view side of a NormalView): inflates provideContentViewId() into rootView and
 * calls initView(); the presenter comes in through setPresenter.
 */
public abstract class NormalFragment<P> extends Fragment {
    protected View rootView;
    protected P presenter;

    protected abstract int provideContentViewId();

    public abstract void initView();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(provideContentViewId(), container, false);
        initView();
        return rootView;
    }
}
