/*
 * Shows itself by replacing a container's content with enter and exit animations plus a back-stack
 * entry; dismiss fires the activity's back press, which pops that entry.
 */
package com.zalretor.android.jarvis.base;

import android.support.v4.app.FragmentManager;

import com.zalretor.android.jarvis.R;

public abstract class BaseAnimFragment extends BaseFragment {
    @Override
    protected void LazyLoad() {

    }

    public void dismiss() {
        getActivity().onBackPressed();
    }

    public void show(FragmentManager manager, int containerViewId) {
        manager.beginTransaction().setCustomAnimations(enterAnim(), exitAnim())
                .replace(containerViewId, this).addToBackStack(null).commitAllowingStateLoss();
    }

    public int enterAnim() {
        return R.anim.slide_in_from_left;
    }

    public int exitAnim() {
        return R.anim.slide_out_to_right;
    }
}
