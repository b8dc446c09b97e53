/*
 * Lets a component hand out the LifecycleOwner that others observe.
 */
package com.lorvidor.lazymelon.ui.core;

import android.arch.lifecycle.LifecycleOwner;

public interface LifecycleOwnerProvider { LifecycleOwner getLifecycleOwner(); }
