package com.zalretor.comment.eventbus;

/**
 * Posted when a page asks the main screen's player to go silent.
 */
public class MainOnMuteEvent {
}
