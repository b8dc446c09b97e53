package com.zalretor.comment.eventbus;

/**
 * A wish voice finished uploading.
 */
public class WishAudioUploadFinishEvent {
}
