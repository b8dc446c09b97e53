package com.lorvidor.lazymelon.libs.mvp.base;

/**
 * A view of a contract: it is handed its presenter.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
