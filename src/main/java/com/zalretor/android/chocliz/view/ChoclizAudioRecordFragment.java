package com.zalretor.android.chocliz.view;

import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.io.File;

/**
 * The record button of the my-video screen: the feed's button, told the video by attach and lit
 * while a bullet comment plays.
 */
public class ChoclizAudioRecordFragment extends ChoclizAudioRecordFragment2 {

    /** Hears how a recorded comment ended: sent (or shown before sending), failed, cancelled. */
    public interface OnAudioStatusListener {
        void onAudioSuccess(Chocliz chocliz, boolean isSend, String serverErrorReason);

        void onAudioFail(Chocliz chocliz);

        void onAudioCancel(int cid);

        void copyFile(String from, File to);
    }

    private MainFeedCallback mainFeedCallback;

    public void setMainFeedCallback(MainFeedCallback mainFeedCallback) {
        this.mainFeedCallback = mainFeedCallback;
    }

    public void attach(VideoData videoData) {
        onVideoChanged(videoData);
    }

    public void audioPlay() {
        setBtnHighlight(true);
    }

    public void audioPause() {
        setBtnHighlight(false);
    }
}
