/*
 * Supplies an integer extra line spacing through getSpaceExtra().
 */
package com.lorvidor.lazymelon.chatgroup;

public interface IGetLineSpaceExtra {

    int getSpaceExtra();
}
