/*
 * Holds one lazily created Integer LiveData that guide pages post click codes to. It is created on
 * the first getActionEvent call, and every later call returns that same instance.
 */
package com.lorvidor.lazymelon.fragment.guide;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

public class ScreenGuideViewModel extends ViewModel {

    public MutableLiveData<Integer> getActionEvent() {
        if (actionEvent == null) {
            actionEvent = new MutableLiveData<>();
        }
        return actionEvent;
    }

    private MutableLiveData<Integer> actionEvent;
}
