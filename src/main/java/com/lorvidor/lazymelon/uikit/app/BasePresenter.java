/*
 * Holds a presenter's view and its RxJava subscriptions: attachView stores the view, addSubscribe
 * collects subscriptions, and detachView disposes them and clears the view.
 */
package com.lorvidor.lazymelon.uikit.app;

import java.lang.reflect.Proxy;

import io.reactivex.disposables.Disposable;

public abstract class BasePresenter<V> {

  public V mView;
  protected DisposableManager mDisposableManager = new DisposableManager();


  public void attachView(V v) {
    mView = v;
  }

  public static <V> V zipView(Class classType, V... view) {
    ViewProxyHandler proxyView = new ViewProxyHandler<>(view);
    // The proxy implements only the interfaces declared directly on classType.
    return (V) Proxy
        .newProxyInstance(classType.getClassLoader(), classType.getInterfaces(),
            proxyView);
  }

  public void detachView() {
    mDisposableManager.dispose();
    mView = null;
  }


  public void addSubscribe(Disposable disposable) {
    mDisposableManager.add(disposable);
  }
}
