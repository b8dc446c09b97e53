package com.zalretor.comment.eventbus;

/**
 * The main feed may play sound again.
 */
public class MainOnUnMuteEvent {
}
