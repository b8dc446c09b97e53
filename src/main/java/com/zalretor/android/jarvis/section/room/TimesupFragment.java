/*
 * Result screen that differs from GameResultFragment only by returning the fgm_timesup layout from
 * layoutId.
 */
package com.zalretor.android.jarvis.section.room;

import com.zalretor.android.jarvis.GameResultFragment;
import com.zalretor.android.jarvis.R;

public class TimesupFragment extends GameResultFragment {
    @Override
    public int layoutId() {
        return R.layout.fgm_timesup;
    }
}
