package com.lorvidor.lazymelon.popup;

/**
 * Posted sticky to have the mine page show its guide popup over the web card.
 */
public class ShowPopupEvent {
}
