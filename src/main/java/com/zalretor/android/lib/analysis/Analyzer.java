package com.zalretor.android.lib.analysis;

/**
 * What Analysis keeps per registered view of an Activity.
 */
public interface Analyzer {
}
