/*
 * Stand-in for com.andkulikov:transitionseverywhere (TransitionSet), which no registry here serves.
 * The library backports android.transition; this delegates to the platform's.
 */
package com.transitionseverywhere;

public class TransitionSet extends android.transition.TransitionSet {
}
