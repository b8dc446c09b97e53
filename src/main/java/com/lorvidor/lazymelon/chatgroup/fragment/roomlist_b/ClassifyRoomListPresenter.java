package com.lorvidor.lazymelon.chatgroup.fragment.roomlist_b;

import com.lorvidor.lazymelon.chatgroup.fragment.RoomEntryView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Joins several room-list views into one: each call reaches every view, in order.
 */
public class ClassifyRoomListPresenter {

  public static <T extends RoomEntryView> RoomEntryView zipView(Class<T> type, final T[] views) {
    return (RoomEntryView) Proxy.newProxyInstance(type.getClassLoader(),
        new Class<?>[]{RoomEntryView.class}, new InvocationHandler() {
          @Override
          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
              return method.invoke(this, args);
            }
            for (T view : views) {
              try {
                method.invoke(view, args);
              } catch (InvocationTargetException e) {
                throw e.getCause();
              }
            }
            return null;
          }
        });
  }
}
