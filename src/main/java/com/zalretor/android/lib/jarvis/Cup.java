package com.zalretor.android.lib.jarvis;

/**
 * What a member brings when it enrolls in the Camp.
 */
public interface Cup {
}
