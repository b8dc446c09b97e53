package com.lorvidor.lazymelon.network.app;

/**
 * Asks for the popup forms to show on the home screen; it has no parameters.
 */
public class PopupFormReq {
}
