/*
 * Stand-in for com.andkulikov:transitionseverywhere (ChangeBounds): the platform's ChangeBounds.
 */
package com.transitionseverywhere;

public class ChangeBounds extends android.transition.ChangeBounds {
}
