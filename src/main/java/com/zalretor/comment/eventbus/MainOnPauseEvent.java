package com.zalretor.comment.eventbus;

/**
 * Posted when a page covers the main screen: the main screen pauses its playback.
 */
public class MainOnPauseEvent {
}
