// Stand-in for Agora RTC SDK 3.x (io.agora.rtc.IAudioFrameObserver): the engine is native and can't load here.
package io.agora.rtc;

public interface IAudioFrameObserver {
    boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);

    boolean onPlaybackFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
}
