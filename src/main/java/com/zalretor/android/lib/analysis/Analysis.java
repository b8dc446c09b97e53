/*
 * Keeps one lazily created instance that tracks, for each registered Activity, a list of
 * ScrollAnalyzer objects for every view whose class carries an AnaModule annotation of type
 * "scroll". registerAct walks the whole decor view tree once per activity, and unregisterAct drops
 * that activity's list. The instance also holds a JSON cache and a single-thread executor for
 * background log work.
 */
package com.zalretor.android.lib.analysis;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.zalretor.android.chocliz.view.ChoclizTouchDelegate;
import com.zalretor.android.logging.Singleton2;
import com.zalretor.android.lib.analysis.analyzer.ScrollAnalyzer;
import com.zalretor.android.lib.analysis.annotation.AnaModule;
import com.zalretor.android.lib.util.LibLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public final class Analysis {

    private static final Singleton2<Analysis> singleton = new Singleton2<Analysis>() {
        @Override
        protected Analysis create() {
            return new Analysis();
        }
    };

    private JSONObject jsonCache;

    /**
     * Reading the cache has a side effect: it sets ChoclizTouchDelegate.shouldUpload to false on
     * every call.
     */
    public JSONObject getJsonCache() {
        ChoclizTouchDelegate.shouldUpload = false;
        return jsonCache;
    }

    /**
     * One worker thread, so submitted tasks run one at a time in submission order.
     */
    private ExecutorService executorService= Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            return new Thread(runnable, "se_log_" + runnable.hashCode());
        }
    });



    public void setJsonCache(JSONObject jsonCache) {
        this.jsonCache = jsonCache;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Maps the activity's hashCode, as a string, to that activity's analyzers.
     */
    private final HashMap<String, List<Analyzer>> cache = new HashMap<>(5);


    public void main() {
    }

    private Analysis() {
    }

    public static Analysis get() {
        return singleton.get();
    }

    /**
     * Depth-first walk of the tree. The list for key must already be in cache, because
     * cache.get(key).add would fail otherwise, so registerAct creates it first. Annotated views of
     * any other type are skipped, but their children are still searched.
     */
    private void registerView(ViewGroup group, String key) {
        int count = group.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = group.getChildAt(i);
            AnaModule module = child.getClass().getAnnotation(AnaModule.class);
            if (module != null) {
                if (module.type().equals("scroll")) {
                    LibLog.e("register view = " + child.getClass().getName());
                    cache.get(key)
                            .add(new ScrollAnalyzer(child, module.name()));
                }
            }
            if (child instanceof ViewGroup) {
                registerView((ViewGroup) child, key);
            }
        }
    }

    public void registerAct(@NonNull Activity activity) {

        if (activity.getWindow() == null) {
            return;
        }
        try {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                // The same activity maps to the same key, so a second call returns early and views
                // added after the first walk are never registered.
                String key = activity.hashCode() + "";
                if (cache.containsKey(key)) {
                    return;
                }
                // Must happen before registerView, which appends to this list.
                cache.put(key, new ArrayList<>(5));
                if (decorView instanceof ViewGroup) {
                    registerView((ViewGroup) decorView, key);
                }
            }
        } catch (Exception e) {
            // On failure the key stays in cache with whatever was registered so far, so a later
            // registerAct for this activity does nothing.
            e.printStackTrace();
        }

    }

    /**
     * Uses the same hashCode key as registerAct; an activity that was never registered is a no-op.
     */
    public void unregisterAct(@NonNull Activity activity) {
        String key = activity.hashCode() + "";
        cache.remove(key);
    }
}
