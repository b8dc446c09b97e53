package com.lorvidor.lazymelon.mvp.base;

/**
 * Presenter that an MvpView can be attached to.
 * @see MvpView
 */
public interface Presenter<V extends MvpView> {

    /**
     * Set or attach the view to this presenter
     */
    void attachView(V view);
}
