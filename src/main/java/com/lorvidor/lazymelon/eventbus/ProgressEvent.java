/*
 * Reports an integer progress value together with a boolean flag; both are fixed at construction
 * and exposed through getters.
 */
package com.lorvidor.lazymelon.eventbus;

/**
 * 进度条事件
 */
public class ProgressEvent {

    public ProgressEvent(int progress, boolean dragging) {
        this.progress = progress;
        // The second constructor argument is the value that getFinished returns.
        this.finished = dragging;
    }

    public int getProgress() {
        return progress;
    }

    public boolean getFinished() {
        return finished;
    }

    private int progress;
    private boolean finished;
}
