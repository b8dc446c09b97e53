package com.zalretor.comment.eventbus;

/**
 * The main feed is to be muted (a web page plays sound).
 */
public class MainOnMuteEvent {
}
