/*
 * Common base type for every panel swapped into the play-state container.
 */
package com.zalretor.android.jarvis.section.room;

import com.zalretor.android.jarvis.base.BaseFragment;

public abstract class PlayStateFragment extends BaseFragment {

}
