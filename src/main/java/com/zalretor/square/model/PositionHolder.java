/*
 * Carries one int position, set in the constructor and exposed only through a getter.
 */
package com.zalretor.square.model;

public class PositionHolder {
    private int position;

    public PositionHolder(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
