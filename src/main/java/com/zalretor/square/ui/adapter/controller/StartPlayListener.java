package com.zalretor.square.ui.adapter.controller;

/**
 * Consulted before each start; returning false leaves the item unstarted.
 */
public interface StartPlayListener {

    /**
     * @return true if can play
     */
    boolean onStartPlay();

}
