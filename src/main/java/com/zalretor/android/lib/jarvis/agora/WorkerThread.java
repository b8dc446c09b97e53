/*
 * Runs the RTC engine on one dedicated looper thread and writes its recorded audio to a PCM file.
 * run() prepares the looper, creates the message handler and the engine, then sets mReady. Callers
 * on other threads should start the thread and call waitForReady first, because joinChannel,
 * leaveChannel, configEngine and exit post through a handler that exists only once run() has
 * assigned it. Each of those methods re-enters itself on the worker thread through
 * WorkerThreadHandler, so engine calls are made there. Recording state is shared between
 * startRecording, stopRecording and the engine's record-frame callback under mRecordLock.
 */
package com.zalretor.android.lib.jarvis.agora;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalretor.android.lib.jarvis.MainApplication;
import com.zalretor.android.lib.jarvis.GameLog;
import com.zalretor.android.lib.jarvis.xfyun.ByteToFile;

import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.RtcEngine;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class WorkerThread extends Thread {
    private static final String TAG = "Live";

    /**
     * Distinct message codes that WorkerThreadHandler switches on; a message with any other code
     * is ignored.
     */
    private static final int ACTION_WORKER_THREAD_QUIT = 0X1010; // quit this thread
    private static final int ACTION_WORKER_JOIN_CHANNEL = 0x2010;
    private static final int ACTION_WORKER_LEAVE_CHANNEL = 0x2011;
    private static final int ACTION_WORKER_CONFIG_ENGINE = 0x2012;

    private WorkerThreadHandler mWorkerHandler;

    /**
     * Volatile because run() sets it on the worker thread while waitForReady polls it from another
     * thread.
     */
    private volatile boolean mReady;

    private final RTCEventHandler mEngineEventHandler;
    private RtcEngine mRtcEngine;

    private ByteToFile byteToFile;
    private boolean isRecording;
    /**
     * Guards byteToFile and isRecording, so a frame write cannot run against a writer that
     * stopRecording has just closed and cleared.
     */
    private final Object mRecordLock = new Object();

    public WorkerThread() {
        mEngineEventHandler = new RTCEventHandler();
    }


    /**
     * Registered with the engine once, when ensureRtcEngineReadyLock creates it. Only recorded
     * frames are used; each one is appended whole to the open file while recording is on.
     */
    private IAudioFrameObserver frameObserver = new IAudioFrameObserver() {
        @Override
        public boolean onRecordFrame(byte[] data, int type, int samples, int bytesPerSample, int channels) {
            synchronized (mRecordLock) {
                if (isRecording && byteToFile != null) {
                    byteToFile.write(data);
                }
            }
            return true;
        }

        @Override
        public boolean onPlaybackFrame(byte[] data, int type, int samples, int bytesPerSample, int channels) {

            return true;
        }
    };


    /**
     * Polls every 20 ms until run() reports the engine ready, logging each pass. An interrupt is
     * printed and polling goes on, so this returns only once mReady is true.
     */
    public final void waitForReady() {
        while (!mReady) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            GameLog.d(TAG, "wait for " + WorkerThread.class.getSimpleName());
        }
    }

    @Override
    public void run() {
        GameLog.i(TAG, "start to run");

        Looper.prepare();

        mWorkerHandler = new WorkerThreadHandler(this);

        // The engine is created before mReady is set, so waitForReady returns only after the
        // engine exists.
        ensureRtcEngineReadyLock();

        mReady = true;

        // enter thread looper
        Looper.loop();
    }


    public void close() {

    }

    /**
     * Opens raw.pcm at the external storage root and replaces the writer from any earlier start.
     * Frames are written from the next recorded-frame callback onward.
     */
    public void startRecording() {
        byteToFile = new ByteToFile(new File(Environment.getExternalStorageDirectory(),
                "raw.pcm").getAbsolutePath());
        isRecording = true;
    }

    /**
     * Clears the flag and detaches the writer under the lock, so no further frame is written; the
     * close itself is scheduled on the io scheduler. Without an open writer it returns
     * Observable.just and does no file work.
     */
    public Observable<String> stopRecording() {
        synchronized (mRecordLock) {
            isRecording = false;
            if (byteToFile == null) {
                return Observable.just("");
            }
            Observable<String> ret = byteToFile.close()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io());
            byteToFile = null;
            return ret;
        }
    }

    public final void joinChannel(String channel, int uid) {
        // From any other thread the call is packed into a message, with the channel in a
        // one-element String array and the uid in arg1. The handler calls this method again on the
        // worker thread, where this branch is skipped.
        if (Thread.currentThread() != this) {
            GameLog.i(TAG, "joinChannel() - worker thread asynchronously " + channel + " " + uid);
            Message msg = new Message();
            msg.what = ACTION_WORKER_JOIN_CHANNEL;
            msg.obj = new String[]{channel};
            msg.arg1 = uid;
            mWorkerHandler.sendMessage(msg);
            return;
        }
        ensureRtcEngineReadyLock();
        // Joins with a null token and the fixed info string "OpenVCall".
        mRtcEngine.joinChannel(null, channel, "OpenVCall", uid);
        GameLog.d(TAG, "joinChannel " + channel + " " + uid);
    }

    public final void leaveChannel(String channel) {
        if (Thread.currentThread() != this) {
            GameLog.i(TAG, "leaveChannel() - worker thread asynchronously " + channel);
            Message msg = new Message();
            msg.what = ACTION_WORKER_LEAVE_CHANNEL;
            // Unlike joinChannel, the channel is sent as a plain String, matching the cast in
            // handleMessage.
            msg.obj = channel;
            mWorkerHandler.sendMessage(msg);
            return;
        }

        // If the engine does not exist yet there is nothing to leave, so the call only logs.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        GameLog.d(TAG, "leaveChannel " + channel);
    }


    public final void configEngine(int cRole) {
        if (Thread.currentThread() != this) {
            GameLog.i(TAG, "configEngine() - worker thread asynchronously " + cRole);
            Message msg = new Message();
            msg.what = ACTION_WORKER_CONFIG_ENGINE;
            // The role is boxed into an Object array here and unboxed with an Integer cast in
            // handleMessage.
            msg.obj = new Object[]{cRole};
            mWorkerHandler.sendMessage(msg);
            return;
        }
        ensureRtcEngineReadyLock();
        mRtcEngine.setClientRole(cRole);
        GameLog.d(TAG, "configEngine " + cRole);
    }


    /**
     * Creates the engine lazily on first use and returns the same instance afterwards. It is
     * reached only from run() and the worker-thread branches, so creation happens on the worker
     * thread. A creation failure is logged and rethrown as a RuntimeException.
     */
    private RtcEngine ensureRtcEngineReadyLock() {
        if (mRtcEngine == null) {
            Context context = MainApplication.getApp();
            String packageName = context.getPackageName();
            try {
                mRtcEngine = RtcEngine.create(context, "YOUR_AGORA_APP_ID", mEngineEventHandler);
            } catch (Exception e) {
                GameLog.e(TAG, e);
                throw new RuntimeException("NEED TO check rtc sdk init fatal error\n", e);
            }

            // For a package named com.example.app this gives <external
            // storage>/com.example.app/log/agora-rtc.log.
            String logPath = Environment.getExternalStorageDirectory()
                    + File.separator + packageName + "/log/agora-rtc.log";
            mRtcEngine.setLogFile(logPath);
            // With 16000 Hz mono and 1600 samples per callback, a recorded frame arrives every 100
            // ms.
            mRtcEngine.setRecordingAudioFrameParameters(16000, 1, 0, 1600);
            mRtcEngine.registerAudioFrameObserver(frameObserver);
        }
        return mRtcEngine;
    }


    public RTCEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public final void exit() {
        // From another thread this only posts a quit message, and the shutdown below runs when the
        // worker handles it.
        if (Thread.currentThread() != this) {
            GameLog.i(TAG, "exit() - exit app thread asynchronously");
            mWorkerHandler.sendEmptyMessage(ACTION_WORKER_THREAD_QUIT);
            return;
        }

        mReady = false;
        GameLog.d(TAG, "exit() > start");

        // Quitting the looper ends Looper.loop() in run(), so the thread finishes. Releasing the
        // handler afterwards makes any message still dispatched be logged and dropped.
        Looper.myLooper().quit();
        mWorkerHandler.release();
        GameLog.d(TAG, "exit() > end");
    }

    /**
     * Static, holding the thread in a field that release() clears. It is built inside run(), so
     * the no-argument Handler binds to the worker thread's looper and every message is handled
     * there.
     */
    private static final class WorkerThreadHandler extends Handler {

        private WorkerThread mWorkerThread;

        WorkerThreadHandler(WorkerThread thread) {
            this.mWorkerThread = thread;
        }

        public void release() {
            mWorkerThread = null;
        }

        @Override
        public void handleMessage(Message msg){
            if (this.mWorkerThread == null) {
                GameLog.e(TAG, "handler is already released! " + msg.what);
                return;
            }
            switch (msg.what) {
                case ACTION_WORKER_JOIN_CHANNEL: {
                    String[] data = (String[]) msg.obj;
                    this.mWorkerThread.joinChannel(data[0], msg.arg1);
                    break;
                }

                case ACTION_WORKER_LEAVE_CHANNEL: {
                    String channel = (String) msg.obj;
                    this.mWorkerThread.leaveChannel(channel);
                    break;
                }

                case ACTION_WORKER_THREAD_QUIT: {
                    this.mWorkerThread.exit();
                    break;
                }

                case ACTION_WORKER_CONFIG_ENGINE: {
                    Object[] data = (Object[]) msg.obj;
                    this.mWorkerThread.configEngine((Integer) data[0]);
                    break;
                }
            }
        }
    }
}
