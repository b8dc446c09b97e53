package com.lorvidor.lazymelon.uikit.app;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls each view interface method on every zipped view in turn and answers what the first one
 * answered.
 */
class ViewProxyHandler<V> implements InvocationHandler {
  private final V[] views;

  ViewProxyHandler(V[] views) {
    this.views = views;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    Object result = null;
    for (int i = 0; i < views.length; i++) {
      try {
        Object r = method.invoke(views[i], args);
        if (i == 0) {
          result = r;
        }
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }
    return result;
  }
}
