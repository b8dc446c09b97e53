/*
 * Stand-in for com.andkulikov:transitionseverywhere (Fade): the platform's Fade.
 */
package com.transitionseverywhere;

public class Fade extends android.transition.Fade {
}
