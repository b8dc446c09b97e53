/*
 * Fragment the provider returns for the ROUND_OVER state; it only shows the
 * fgm_play_state_round_failed layout, takes no data, plays no sound and adds nothing to the base
 * class's initData.
 */
package com.zalretor.android.jarvis.section.room;

import android.widget.RelativeLayout;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.widget.WaveLineView;

import de.hdodenhof.circleimageview.CircleImageView;

public class PlayStateRoundOverFragment extends PlayStateFragment {

    private CircleImageView mIvQuizAvatar;
    private AudioProgressView mVProgress;
    private WaveLineView mLineview;
    private RelativeLayout mWaveContainer;

    @Override
    protected int provideContentViewId() {
        return R.layout.fgm_play_state_round_failed;
    }

    @Override
    protected void LazyLoad() {

    }

    @Override
    public void initData() {
        super.initData();
    }
}
