package com.lorvidor.lazymelon.libs.mvp.base;

/**
 * A presenter of a contract: subscribe starts its work, unsubscribe drops what is still running.
 */
public interface BasePresenter {
    void subscribe();

    void unsubscribe();
}
