/*
 * Shows the round-over layout and plays quiz_failed.mp3. It takes no model, so a caller can show
 * it without any response data.
 */
package com.zalretor.android.jarvis.section.room;

import android.widget.RelativeLayout;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.utils.AudioUtils;
import com.zalretor.android.jarvis.widget.WaveLineView;

import de.hdodenhof.circleimageview.CircleImageView;

public class PlayStateFailedFragment extends PlayStateFragment {

    private WaveLineView mLineview;
    private CircleImageView mIvQuizAvatar;
    private AudioProgressView mVProgress;
    private RelativeLayout mWaveContainer;

    public PlayStateFailedFragment() {
        super();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fgm_play_state_round_over;
    }

    @Override
    public void initData() {
        super.initData();
        // The sound starts from initData, when the panel's view is set up.
        AudioUtils.playAudio("quiz_failed.mp3");
    }

    @Override
    protected void LazyLoad() {

    }
}
