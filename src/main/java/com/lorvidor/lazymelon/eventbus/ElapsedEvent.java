/*
 * Pairs an elapsed time with a playing flag; both are package-private and default to 0 and false.
 */
package com.lorvidor.lazymelon.eventbus;

@Deprecated
public class ElapsedEvent {

    long elapsed;

    public long getElapsed() { return elapsed; }

    boolean playing;

    public boolean getPlaying() {
        return playing;
    }
}
