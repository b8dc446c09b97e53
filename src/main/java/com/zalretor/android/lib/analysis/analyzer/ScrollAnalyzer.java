package com.zalretor.android.lib.analysis.analyzer;

import android.view.View;

import com.zalretor.android.lib.analysis.Analyzer;

import java.lang.ref.WeakReference;

/**
 * The analyzer Analysis keeps for a view marked @AnaModule(type = "scroll"); it holds the view
 * weakly, so the cache keeps no Activity alive.
 */
public final class ScrollAnalyzer implements Analyzer {
    private final WeakReference<View> view;
    private final String name;

    public ScrollAnalyzer(View view, String name) {
        this.view = new WeakReference<>(view);
        this.name = name;
    }
}
