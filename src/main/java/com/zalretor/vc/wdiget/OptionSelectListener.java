/*
 * Asked to accept a chosen option; QuestionRadioGroup unchecks the button when this returns false.
 */
package com.zalretor.vc.wdiget;

public interface OptionSelectListener {
    boolean onOptionSelected(long id, String option);
}
