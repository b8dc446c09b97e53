package com.zalretor.comment.eventbus;

/**
 * The main feed may play again (a sheet or dialog over it closed); firstResume when it closed
 * the first time.
 */
public class MainOnResumeEvent {
    public boolean firstResume;

    public MainOnResumeEvent(boolean firstResume) {
        this.firstResume = firstResume;
    }
}
