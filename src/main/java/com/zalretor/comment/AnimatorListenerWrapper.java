package com.zalretor.comment;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks do nothing; callers override the ones they need.
 */
public abstract class AnimatorListenerWrapper extends AnimatorListenerAdapter {
}
