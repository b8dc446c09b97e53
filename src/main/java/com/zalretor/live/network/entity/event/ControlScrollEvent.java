package com.zalretor.live.network.entity.event;

public class ControlScrollEvent {


    public ControlScrollEvent() {
    }

    public ControlScrollEvent(boolean recording) {
        this.recording = recording;
    }

    private boolean recording;

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }
}
