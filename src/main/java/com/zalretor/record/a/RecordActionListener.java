/*
 * Callbacks for a recording control: start, stop, periodic progress, cancellation and
 * drag-to-cancel changes.
 */
package com.zalretor.record.a;

public interface RecordActionListener {

    void startRecording();

    void stopRecording();

    void onRecording(int volume, double duration, int remainSeconds);

    void cancel(boolean cancel);

    void pullToCancel();

    void pullToRestore();

}
