package com.zalretor.android.lib.audio;

/**
 * A screen that records voice: the toast it shows when the record button is only tapped.
 */
public interface AudioInterface {
    String getSingleTabToast();
}
