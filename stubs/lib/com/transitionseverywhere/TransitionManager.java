/*
 * Stand-in for com.andkulikov:transitionseverywhere (TransitionManager): the platform's.
 */
package com.transitionseverywhere;

import android.transition.Transition;
import android.view.ViewGroup;

public class TransitionManager {
    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        android.transition.TransitionManager.beginDelayedTransition(sceneRoot, transition);
    }
}
