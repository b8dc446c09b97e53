package com.zalretor.voice_live.config;

/**
 * Starts and stops the voice-live part's background tasks while the group list is open. That part
 * (com.zalretor.voice_live) is not in this version of the code, so there is nothing to run.
 */
public class TaskRunner {

    public static void runTask() {
    }

    public static void stopTask() {
    }
}
