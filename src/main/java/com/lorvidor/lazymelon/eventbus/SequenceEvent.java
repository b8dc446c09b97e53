/*
 * Carries one integer sequence value, set at construction and read back through getSequence.
 */
package com.lorvidor.lazymelon.eventbus;

/**
 * 计次事件
 */
public class SequenceEvent {

    public SequenceEvent(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    private int sequence;
}
