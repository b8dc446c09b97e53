/*
 * Keeps a view of type V between attachView and detachView and collects Rx disposables, which
 * detachView clears before dropping the view.
 */
package com.zalretor.android.jarvis.base;

import io.reactivex.disposables.Disposable;

public abstract class BasePresenter<V> {
    protected V mView;

    protected DisposableManager mDisposableManager = new DisposableManager();

    public void attachView(V view) {
        this.mView = view;
    }

    public void detachView() {
        mDisposableManager.clear();
        this.mView = null;
    }

    public void addSubscribe(Disposable disposable) {
        mDisposableManager.addDisposable(disposable);
    }
}
