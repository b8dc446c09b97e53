package com.zalretor.comment;

/**
 * Tells the page hosting a voice recorder how a recording went: started (enter), sent (post),
 * cancelled, or too short.
 */
public interface IAudioCallback {
    void audioEnter();

    void audioPost();

    void audioCancel();

    void audioShort();
}
