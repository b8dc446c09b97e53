/*
 * A GameResultFragment that supplies fgm_dragon_finish as its layout through layoutId; its
 * no-argument constructor does nothing.
 */
package com.zalretor.android.jarvis.section.room;

import com.zalretor.android.jarvis.GameResultFragment;
import com.zalretor.android.jarvis.R;

public class DragonFinishFragment extends GameResultFragment {

    public DragonFinishFragment() {

    }

    @Override
    public int layoutId() {
        return R.layout.fgm_dragon_finish;
    }


}
