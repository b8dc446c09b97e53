package com.lorvidor.lazymelon.chatgroup;

/**
 * The card shown while a random group is picked: the picker dismisses it, asks whether it is
 * still shown, and reports a failure to it.
 */
public interface RandomGroupImp {

    void dismiss();

    boolean isVisible();

    void error();
}
