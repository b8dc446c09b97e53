// Stand-in for Agora RTC SDK 3.x (io.agora.rtc.RtcEngine): the served AAR's engine is native code that can't load
// under Robolectric. Holds the settings it is given; joining and leaving a channel report back to the handler, as the
// engine does. While a broadcaster's local audio is on in a channel, it reads the microphone (Android's AudioRecord)
// and hands each frame of the recording parameters to the registered audio frame observer; no audio is sent or received.
package io.agora.rtc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class RtcEngine {
    private static RtcEngine sInstance;
    private final IRtcEngineEventHandler handler;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private int nextStreamId = 1;
    private String channel;
    private boolean localAudio = true;
    private IAudioFrameObserver audioFrameObserver;
    private int sampleRate = 16000;
    private int channels = 1;
    private int samplesPerCall = 1024;
    private Thread microphone;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        sInstance = new RtcEngine(handler);
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.channel = null;
            sInstance.capture();
        }
        sInstance = null;
    }

    public static String getErrorDescription(int error) {
        return "error " + error;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        channel = channelName;
        handler.onJoinChannelSuccess(channelName, optionalUid == 0 ? 1 : optionalUid, 0);
        capture();
        return 0;
    }

    public int leaveChannel() {
        if (channel != null) {
            channel = null;
            capture();
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        }
        return 0;
    }

    public int setClientRole(int role) {
        int old = clientRole;
        clientRole = role;
        capture();
        handler.onClientRoleChanged(old, role);
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        return nextStreamId++;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudio = enabled;
        capture();
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        this.sampleRate = sampleRate;
        this.channels = channel;
        this.samplesPerCall = samplesPerCall;
        return 0;
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        audioFrameObserver = observer;
        return 0;
    }

    /** Starts or stops reading the microphone as a broadcaster's local audio in a channel turns on or off. */
    private synchronized void capture() {
        boolean on = channel != null && localAudio && clientRole == Constants.CLIENT_ROLE_BROADCASTER;
        if (on && microphone == null) {
            microphone = new Thread(this::readMicrophone, "agora-audio-capture");
            microphone.start();
        } else if (!on && microphone != null) {
            microphone.interrupt();
            microphone = null;
        }
    }

    /** One frame of samplesPerCall 16-bit samples per call, at the recording sample rate, to the observer. */
    private void readMicrophone() {
        int frameBytes = samplesPerCall * channels * 2;
        int layout = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, layout, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(frameBytes, AudioRecord.getMinBufferSize(sampleRate, layout, AudioFormat.ENCODING_PCM_16BIT)));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return;
        }
        record.startRecording();
        long frameNanos = 1_000_000_000L * samplesPerCall / sampleRate;
        long next = System.nanoTime();
        try {
            while (!Thread.currentThread().isInterrupted()) {
                byte[] frame = new byte[frameBytes];
                int read = record.read(frame, 0, frameBytes);
                IAudioFrameObserver observer = audioFrameObserver;
                if (read > 0 && observer != null) {
                    observer.onRecordFrame(frame, read / (channels * 2), 2, channels, sampleRate);
                }
                // the engine calls back once a frame's time, however soon the microphone answers
                next += frameNanos;
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                }
            }
        } catch (InterruptedException stopped) {
            // local audio turned off
        } finally {
            record.stop();
            record.release();
        }
    }
}
