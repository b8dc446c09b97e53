/*
 * Process-wide singleton that runs a queue of StartupPop objects in order. Callers set a context,
 * add popups with addPops and call start; popups then move the queue forward themselves through
 * advance, tryAdvance or StartupPopBase.showNext, and finishCurrent marks the current one
 * finished. currentIndex is -1 before the first popup and then points at the popup being shown.
 * start appends a ClearFinishedPop, which at the end of the queue releases and removes clearable
 * popups and sets the index back to -1. reset releases every popup and returns all state except
 * paused to its initial values.
 */
package com.lorvidor.lazymelon.uikit.startup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.lorvidor.lazymelon.uikit.UiKit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StartupPopManager {

    private Context context;

    private List<StartupPop> pops = new ArrayList<>();

    /**
     * -1 means no popup has been shown; advance increments it before indexing pops.
     */
    private int currentIndex = -1;

    private boolean started = false;

    private boolean paused = false;

    private StartupPopManager() {
    }

    // Singleton
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final StartupPopManager INSTANCE = new StartupPopManager();
    }

    public static StartupPopManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void start() {
        // A second call before reset is ignored, even if the queue was empty at the first call,
        // because started is set before the empty check.
        if (started) return;
        started = true;
        log("start index " + currentIndex);
        if (pops.isEmpty()) {
            return;
        }
        // Only a queue that has not started gets the ClearFinishedPop; for example pops [A, B]
        // become [A, B, Clear] and A is shown at index 0.
        if (currentIndex == -1) {
            addPop(new ClearFinishedPop());
            advance().show();
        }
    }

    public boolean isRunning() {
        // Index -1 means nothing has started, and an index equal to the size would mean the queue
        // ran past its end.
        return currentIndex != -1 && currentIndex != pops.size();
    }

    public void finishCurrent() {
        // Bounds and null check, so a call before start or after the last popup does nothing.
        if (0 <= currentIndex && currentIndex < pops.size() && pops.get(currentIndex) != null) {
            pops.get(currentIndex).onFinish();
        }
    }

    public void reset() {
        for (StartupPop pop : pops) {
            pop.release();
        }
        this.context = null;
        this.started = false;
        this.currentIndex = -1;
        this.pops.clear();
    }

    public Context getContext() {
        return context;
    }

    private List<StartupPop> getPops() {
        return pops;
    }

    public void addPops(List<StartupPop> pops) {
        this.pops.addAll(pops);
    }

    private void addPop(StartupPop pop) {
        this.pops.add(pop);
    }

    public StartupPop getCurrent() {
        if (currentIndex >= 0) {
            return pops.get(currentIndex);
        }
        return null;
    }

    /**
     * Example: with three pops, index 1 gives 1 < 2, true, and index 2 gives false; before start,
     * index -1 gives true for any non-empty list.
     */
    public boolean hasNextPop() {
        return currentIndex < pops.size() - 1;
    }

    /**
     * Does not check bounds, so callers check hasNextPop first, as tryAdvance and showNext do.
     */
    public StartupPop advance() {
        currentIndex++;
        StartupPop pop = pops.get(currentIndex);
        log("START ==> " + pop.getClass().getSimpleName());
        return pop;
    }

    public void tryAdvance() {
        if (hasNextPop()) {
            advance().show();
        }
    }

    /**
     * Inner class so it can reach the manager's pops and currentIndex. When shown it releases and
     * removes every clearable popup, itself included since the isClearable default it inherits is
     * true, and sets the index to -1; popups that return false from isClearable stay in the list.
     */
    class ClearFinishedPop extends StartupPopBase {

        @Override
        protected void onShow() {
            Iterator<StartupPop> iterator = getPops().iterator();
            while (iterator.hasNext()) {
                StartupPop pop = iterator.next();
                if (pop.isClearable()) {
                    pop.release();
                    iterator.remove();
                }
            }
            currentIndex = -1;
        }
    }

    private void log(String msg) {
        if (UiKit.isDebug()) {
            Log.d("StartupPopManager", msg);
        }
    }

    /**
     * Flag kept for callers; reset leaves it unchanged.
     */
    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
