/*
 * Forwards tab-visibility queries and lifecycle notifications by reflection to static methods of
 * com.lorvidor.lazymelon.ui.feed.LifecycleHelper, so code in this package reaches them without a
 * compile-time reference to that class.
 */
package com.lorvidor.lazymelon.ui.core;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import reflect.ReflectionHelper;

public final class FeedLifecycleBridge {

    public static boolean isFeedTabShow(Context context) {
        // The Object result is unboxed by the cast, so the target method must return a Boolean.
        return (boolean) ReflectionHelper.invokeStaticMethod(
                ReflectionHelper.classForName("com.lorvidor.lazymelon.ui.feed.LifecycleHelper"),
                "isFeedTabShow", new Class[] {Context.class}, new Object[] {context});
    }

    public static boolean isSquareTabShow(Context context) {
        return (boolean) ReflectionHelper.invokeStaticMethod(
                ReflectionHelper.classForName("com.lorvidor.lazymelon.ui.feed.LifecycleHelper"),
                "isSquareTabShow", new Class[] {Context.class}, new Object[] {context});
    }

    public static boolean isLiveTabShow(Context context) {
        return (boolean) ReflectionHelper.invokeStaticMethod(
                ReflectionHelper.classForName("com.lorvidor.lazymelon.ui.feed.LifecycleHelper"),
                "isLiveTabShow", new Class[] {Context.class}, new Object[] {context});
    }

    /**
     * The Class array must match the target's parameter types for the lookup by name and
     * signature, and the Object array supplies the arguments in that same order.
     */
    public static void notifyLifecycleState(FragmentManager fragmentManager,
            Lifecycle.Event event, String action) {
        ReflectionHelper.invokeStaticMethod(
                ReflectionHelper.classForName("com.lorvidor.lazymelon.ui.feed.LifecycleHelper"),
                "notifyLifecycleState",
                new Class[] {FragmentManager.class, Lifecycle.Event.class, String.class},
                new Object[] {fragmentManager, event, action});
    }

}
