/*
 * Veto on playback; autoNext is true for automatic picks, false for user plays.
 */
package com.zalretor.square.ui.adapter.controller;

public interface PlayGuard {

    boolean canPlay(boolean autoNext);
}
