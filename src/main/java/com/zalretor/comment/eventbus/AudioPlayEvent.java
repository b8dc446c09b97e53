/*
 * Event value holding a position int and a provice string, both set by the constructor.
 */
package com.zalretor.comment.eventbus;

public class AudioPlayEvent {
    public int pos;
    public String provice;

    public AudioPlayEvent(int pos, String provice) {
        this.pos = pos;
        this.provice = provice;
    }
}
