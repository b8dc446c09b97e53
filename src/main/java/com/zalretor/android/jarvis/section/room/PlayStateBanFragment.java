/*
 * Shows the fixed layout for the ban state. It takes no data, and initData runs only the base
 * setup, so the panel has no behavior of its own.
 */
package com.zalretor.android.jarvis.section.room;

import android.widget.RelativeLayout;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.widget.WaveLineView;

import de.hdodenhof.circleimageview.CircleImageView;

public class PlayStateBanFragment extends PlayStateFragment {


    private WaveLineView mLineview;
    private CircleImageView mIvQuizAvatar;
    private AudioProgressView mVProgress;
    private RelativeLayout mWaveContainer;

    public PlayStateBanFragment() {
        super();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fgm_play_state_ban;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected void LazyLoad() {

    }
}
