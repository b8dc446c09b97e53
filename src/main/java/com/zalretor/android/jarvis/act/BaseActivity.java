package com.zalretor.android.jarvis.act;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the game's MVP screens: the presenter is handed over through the view's setPresenter, and the
 * support fragment manager is kept for the fragments the screen opens.
 */
public abstract class BaseActivity<P> extends AppCompatActivity {
    protected P presenter;
    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Finds and sets up the screen's views; the screen calls it after setContentView.
     */
    public abstract void initView();
}
