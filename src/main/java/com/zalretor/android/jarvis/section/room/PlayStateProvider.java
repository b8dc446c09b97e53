/*
 * Builds the fragment for one stage of a play round from an integer state code, handing the
 * optional extra object to the fragments that take data. Each data-taking branch casts extra to
 * the type that fragment's setData expects, so an extra of the wrong type throws
 * ClassCastException, while a null extra passes through the cast unchanged.
 */
package com.zalretor.android.jarvis.section.room;

import com.zalretor.android.lib.jarvis.api.AnswerResponse;
import com.zalretor.android.lib.jarvis.api.AudioResponse;
import com.zalretor.android.lib.jarvis.api.GetMicResponse;
import com.zalretor.android.lib.jarvis.api.QuestionResponse;

public class PlayStateProvider {

    /**
     * Returns a fresh instance on every call; the QUIZ_FAILED, ROUND_FAILED, ROUND_OVER and
     * ROUND_BAN branches ignore extra entirely.
     */
    public static PlayStateFragment newInstance(int playState, Object extra) {
        if (playState == PlayState.READY) {
            PlayStateReadyFragment fragment = new PlayStateReadyFragment();
            fragment.setData((AudioResponse) extra);
            return fragment;
        }
        if (playState == PlayState.ROB_BEFORE) {
            PlayStateReqMicFragment readyFragment = new PlayStateReqMicFragment();
            readyFragment.setData((QuestionResponse.RoundDataBean) extra);
            return readyFragment;
        }
        if (playState == PlayState.ROB_GET) {
            PlayStateMicGetFragment fragment = new PlayStateMicGetFragment();
            fragment.setData((GetMicResponse) extra);
            return fragment;
        }
        // QUIZ_ON takes the same GetMicResponse type as ROB_GET.
        if (playState == PlayState.QUIZ_ON) {
            PlayStateAnswerFragment fragment = new PlayStateAnswerFragment();
            fragment.setData((GetMicResponse) extra);
            return fragment;
        }
        if (playState == PlayState.QUIZ_FAILED) {
            return new PlayStateRoundFailedFragment();
        }
        if (playState == PlayState.ROUND_FAILED) {
            return new PlayStateFailedFragment();
        }
        if (playState == PlayState.ROUND_OVER) {
            return new PlayStateRoundOverFragment();
        }
        if (playState == PlayState.ROUND_BAN) {
            return new PlayStateBanFragment();
        }
        if (playState == PlayState.ANSWER_RIGHT) {
            PlayStateAnswerRightFragment fragment = new PlayStateAnswerRightFragment();
            fragment.setData((AnswerResponse) extra);
            return fragment;
        }

        // Any unlisted code, such as 98, falls back to a ready fragment with no data, so its
        // countdown runs but no round audio follows the last tick.
        return new PlayStateReadyFragment();
    }

    /**
     * Codes run consecutively from 99 to 107.
     */
    public interface PlayState {

        int READY = 99;
        int ROB_BEFORE = 100;
        int ROB_GET = 101;
        int QUIZ_ON = 102;
        int QUIZ_FAILED = 103;
        int ROUND_FAILED = 104;
        int ROUND_OVER = 105;
        int ROUND_BAN = 106;
        int ANSWER_RIGHT = 107;
    }
}
