package com.lorvidor.lazymelon.network.app;

/**
 * One popup form the server asks the home screen to show.
 */
public class PopupFormRsp {
}
