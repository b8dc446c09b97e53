package com.zalretor.comment.eventbus;

/**
 * The voice comment playing is to pause (a share page opened).
 */
public class AudioPauseEvent {
}
