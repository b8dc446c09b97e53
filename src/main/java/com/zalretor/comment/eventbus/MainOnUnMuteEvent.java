package com.zalretor.comment.eventbus;

/**
 * Posted when a page gives the main screen's player its sound back.
 */
public class MainOnUnMuteEvent {
}
