package com.zalretor.comment.eventbus;

/**
 * The main feed is to pause (a dialog opened over it).
 */
public class MainOnPauseEvent {
}
