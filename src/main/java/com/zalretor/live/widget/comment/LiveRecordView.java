package com.zalretor.live.widget.comment;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalretor.comment.view.RecordViewCommon;

/** The comment bar's hold-to-talk button: a recording ends by itself at the room's longest voice danmu. */
public class LiveRecordView extends RecordViewCommon {

    private int maxSeconds = 60;

    public LiveRecordView(Context context) {
        super(context);
    }

    public LiveRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxRecordTime(int seconds) {
        this.maxSeconds = seconds;
    }

    @Override
    public void onGenerateDb(int db, int duration) {
        super.onGenerateDb(db, duration);
        if (duration >= maxSeconds * 1000) {
            // As if the finger let go: the recording ends and is reported.
            post(() -> {
                long now = SystemClock.uptimeMillis();
                MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0);
                onTouchEvent(up);
                up.recycle();
            });
        }
    }
}
