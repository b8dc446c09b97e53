/*
 * Holds a start and an end index, both 0 by default. The setters do no checking, so start may
 * exceed end or be negative.
 */
package com.lorvidor.lazymelon.model;

/**
 * 一对起止下标
 */
public class IndexRange {

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    private int startIndex;
    private int endIndex;

}
