/*
 * Declares two callback sets: Touch receives press, long-press, tap and slide-to-cancel events
 * from the gesture detector, and Record receives recording outcomes such as start, finish with
 * duration and file path, cancel and error.
 */
package com.zalretor.android.lib.audio.record;

public interface AudioContract {

    interface Touch {
        void pressStart();
        void pressLongStart();
        void pressLongFinish();
        void pressLongOverTimeFinish();
        void pressSingleTapFinish();
        void pressCancel();
        void maybeCancel();
        void maybeRecover();
    }

    interface Record {
        void recordStart();
        void recordFinish(int duration, String filePath);
        void recordCancel(boolean threadSafe);
        void recordShortCancel();
        void recordError(int audioCode);
        void maybeCancel();
        void maybeRecover();
    }
}
