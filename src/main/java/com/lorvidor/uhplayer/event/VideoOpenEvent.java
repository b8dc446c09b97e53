package com.lorvidor.uhplayer.event;

/**
 * Posted on EventBus when a feed video has opened (its first frame is ready): the feed hides its
 * loading animation.
 */
public class VideoOpenEvent {
}
