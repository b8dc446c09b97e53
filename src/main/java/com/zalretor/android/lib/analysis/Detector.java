package com.zalretor.android.lib.analysis;

/**
 * One source of device facts: fills its part of the record it is given.
 */
public interface Detector<T> {

    void onDetect(T record);
}
