/*
 * Keeps a ProgressBar scaled from 0 to 100 in step with an IjkVideoView's position as a share of
 * its duration. Scheduling posts a delayed handler message with the stored position and, once a
 * runnable exists, runs the progress computation on UiThreadPool. The computed value is posted
 * back through the handler to update the bar.
 */
package com.lorvidor.uhplayer;

import android.os.Handler;
import android.widget.ProgressBar;

import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.WeakHandler;

public class ProgressUpdater {
    Handler handler;
    IjkVideoView videoView;
    ProgressBar progressBar;
    Runnable updateRunnable;

    int progress;
    long position;
    int currentPosition;
    final int maxProgress = 100;

    public ProgressUpdater(WeakHandler handler,
                           IjkVideoView videoView,
                           ProgressBar progressBar) {
        this.handler = handler;
        this.videoView = videoView;
        this.progressBar = progressBar;
        progressBar.setProgress(0);
        // The bar works in percent, so the computed progress maps directly onto 0..100.
        progressBar.setMax(maxProgress);
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void start() {
        scheduleUpdate();
    }

    public void stop() {
        cancelUpdate();
    }

    public void resume() {
        scheduleUpdate();
    }

    private void scheduleUpdate() {
        // Skipped on the first start, because the runnable is only created below, so the first
        // call schedules the message without computing progress.
        if (updateRunnable != null) {
            UiThreadPool.getInstance().execute(updateRunnable);
        }
        ensureUpdateRunnable();
        // hasMessages keeps repeated start or resume calls from stacking more than one pending
        // message. The stored position goes out as the message's object after 200 ms.
        if (!handler.hasMessages(KEY_MSG_WHAT)) {
            handler.sendMessageDelayed(handler.obtainMessage(KEY_MSG_WHAT, position), PROGRESS_UPDATE_PERIOD);
        }
    }

    private void ensureUpdateRunnable() {
        if (updateRunnable == null) {
            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            };
        }
    }

    private void updateProgress() {
        int duration = videoView.getDuration();
        if (duration > 0) {
            currentPosition = videoView.getCurrentPosition();
            // For example, at 30000 ms of a 120000 ms video, 30000/120000 × 100 gives 25. When the
            // duration is 0 or less, the previous progress value is posted again.
            progress = (int) (((float) currentPosition / (float) duration) * 100f);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    private void cancelUpdate() {
        // Removes only the pending message. A progress computation already handed to UiThreadPool
        // can still post one more update.
        handler.removeMessages(KEY_MSG_WHAT);
    }

    private static final int PROGRESS_UPDATE_PERIOD = 200;
    public static final int KEY_MSG_WHAT = 1234567;
}
