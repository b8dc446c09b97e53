/*
 * Shows the player who answered correctly and the coins they won, and plays right_answer.mp3 when
 * the view is set up. setData must be called before initData, which reads the response.
 */
package com.zalretor.android.jarvis.section.room;

import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.utils.AudioUtils;
import com.zalretor.android.lib.jarvis.api.AnswerResponse;

public class PlayStateAnswerRightFragment extends PlayStateFragment {


    private AnswerResponse answerResponse;

    public PlayStateAnswerRightFragment() {
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fgm_play_state_quiz_succ;
    }

    public void setData(AnswerResponse answerResponse) {
        this.answerResponse = answerResponse;
    }

    @Override
    public void initData() {
        super.initData();
        TextView textView = (TextView) rootView.findViewById(R.id.tv_quiz_succ_user);
        TextView mTvAmount = (TextView) rootView.findViewById(R.id.tv_coin_win);
        textView.setText(answerResponse.getData().getUser().getScreen_name());
        // The coin amount is shown as plain text.
        mTvAmount.setText("" + answerResponse.getData().getCoin());
        // The sound starts during view setup.
        AudioUtils.playAudio("right_answer.mp3");
    }

    @Override
    protected void LazyLoad() {

    }
}
