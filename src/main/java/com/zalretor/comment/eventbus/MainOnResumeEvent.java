package com.zalretor.comment.eventbus;

/**
 * Posted when the page that covered the main screen goes: the main screen resumes, unless the page
 * says it is still visible.
 */
public class MainOnResumeEvent {
    public boolean pageVisible;

    public MainOnResumeEvent(boolean pageVisible) {
        this.pageVisible = pageVisible;
    }
}
