/*
 * An abstract subclass of BaseFragment that adds no members of its own.
 */
package com.zalretor.android.jarvis.section.room;

import com.zalretor.android.jarvis.base.BaseFragment;

public abstract class BaseStateFragment extends BaseFragment {
    // 根基fragment
}
