package com.lorvidor.lazymelon.mvp.base;

/**
 * interface that represents a View in a model-view-presenter (MVP) pattern.
 */
public interface MvpView {
}
