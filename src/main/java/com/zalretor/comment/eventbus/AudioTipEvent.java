package com.zalretor.comment.eventbus;

/**
 * The voice tip is to show.
 */
public class AudioTipEvent {
}
