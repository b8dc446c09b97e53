/*
 * Runs one camera live push: it builds the camera setting and encoding profile, prepares the
 * streaming manager with a publish URL, and registers itself as the manager's surface-texture
 * callback, so each preview frame can pass through a face-beauty processor before encoding. Four
 * beauty levels (0–100) are shared by the settings dialog, the slider listener and the processor
 * setup, and are loaded from and saved to user storage. Camera switches and processor tuning run
 * later on a Handler. The streaming, audio and switch methods act only after initStreaming has
 * created the manager; release stops audio and streaming, drops pending Handler work and destroys
 * the manager.
 */
package com.zalretor.live.business.pushstream;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.effects.utils.EffectsUtils;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;
import com.qiniu.pili.droid.streaming.microphone.AudioMixer;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.live.config.StreamingConfig;
import com.zalretor.live.utils.CommonUtils;
import com.zalretor.live.utils.LiveAudioFiles;
import com.zalretor.live.utils.LiveConfig;
import com.zalretor.rislib.BeautyProcessor;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

public class PushStreamManager implements SurfaceTextureCallback {

    /**
     * Model file names: isModelDirValid checks for them inside the source directory, and the
     * processor's init receives them.
     */
    private final String classifierModelName = "ldClassifier.jpg";
    private final String faceDetectModelName = "fdmodel.jpg";
    private final String faceModelName = "fa68_37v2_0308_5.jpg";

    /**
     * The holder class defers building the instance until getInstance first touches it, through
     * JVM class initialisation.
     */
    static class SingletonHolder {
        public static final PushStreamManager instance = new PushStreamManager();
    }

    public static PushStreamManager getInstance() {
        return SingletonHolder.instance;
    }

    private CameraStreamingSetting cameraSetting;

    private MediaStreamingManager streamingManager;

    private BeautyProcessor faceBeautyWrapper;

    private AudioMixer audioMixer;

    /**
     * Facing last requested; createCameraSetting sets it, and both switch paths update it before
     * calling switchCamera.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID cameraFacing;

    /**
     * The Handler binds to the looper of the constructing thread, so the instance must first be
     * reached from a looper thread, or the Handler constructor throws.
     */
    public PushStreamManager() {
        handler = new Handler();
    }

    /**
     * Builds a new setting on each call and stores it; onSurfaceCreated and onDrawFrame read its
     * requested camera id, so it must exist before the surface callbacks fire.
     */
    public CameraStreamingSetting createCameraSetting() {
        cameraSetting = new CameraStreamingSetting();
        // StreamingConfig.frontCamera picks the camera here, and cameraFacing below is kept in step
        // with it.
        cameraSetting.setCameraId(StreamingConfig.frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)
                .setCameraPrvSizeLevel(StreamingConfig.previewSizeLevel)
                .setCameraPrvSizeRatio(StreamingConfig.previewSizeRatio)
                .setContinuousFocusModeEnabled(StreamingConfig.continuousFocus)
                .setBuiltInFaceBeautyEnabled(StreamingConfig.builtInFaceBeauty);
        cameraSetting.setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);
        cameraFacing = StreamingConfig.frontCamera?CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT: CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
        return cameraSetting;
    }

    /**
     * Only level changes the result: it multiplies the 15 fps into the video profile's third
     * argument, e.g. level 2 gives 30 and level 3 gives 45, and zero or a negative level becomes
     * 2. Bitrate adapts automatically between 300×1024 and 1200×1024, with 1000×1024 given to the
     * video profile; audio is 44100 Hz at 48×1024.
     */
    public StreamingProfile createProfile(int level) {
        if (level <= 0) {
            level = 2;
        }
        StreamingProfile streamingProfile = new StreamingProfile();
        streamingProfile.setVideoQuality(2)
                .setAudioQuality(11)
                .setEncodingSizeLevel(2)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY);
        streamingProfile.setBitrateAdjustMode(StreamingProfile.BitrateAdjustMode.Auto);
        streamingProfile.setVideoAdaptiveBitrateRange(300 * 1024, 1200 * 1024);
        int fps = 15;
        StreamingProfile.VideoProfile videoProfile = new StreamingProfile.VideoProfile(fps, 1000 * 1024, fps * level, StreamingProfile.H264Profile.BASELINE);
        StreamingProfile.AudioProfile audioProfile = new StreamingProfile.AudioProfile(44100, 48 * 1024);
        streamingProfile.setAVProfile(new StreamingProfile.AVProfile(videoProfile, audioProfile));
        return streamingProfile;
    }

    /**
     * A stored 0 counts as unset and keeps the in-memory level (60 on a fresh instance). It then
     * builds the profile with the publish URL, creates the manager with surface-fed hardware video
     * and software audio encoding, prepares it with a fresh camera setting, and hooks this object
     * in for frame callbacks.
     */
    public MediaStreamingManager initStreaming(Context context, GLSurfaceView surfaceView, String url, int level) throws URISyntaxException {
        int savedWhiten = UserInfoManager.getBeautyValue("whitenLevel");
        int savedBeauty = UserInfoManager.getBeautyValue("beautyLevel");
        int savedEye = UserInfoManager.getBeautyValue("eyeLevel");
        int savedThin = UserInfoManager.getBeautyValue("thinLevel");
        whitenLevel = savedWhiten == 0 ? whitenLevel : savedWhiten;
        beautyLevel = savedBeauty == 0 ? beautyLevel : savedBeauty;
        eyeLevel = savedEye == 0 ? eyeLevel : savedEye;
        thinLevel = savedThin == 0 ? thinLevel : savedThin;
        StreamingProfile profile = createProfile(level)
                .setPublishUrl(url);
        streamingManager = new MediaStreamingManager(context, surfaceView, AVCodecType.HW_VIDEO_SURFACE_AS_INPUT_WITH_SW_AUDIO_CODEC);
        streamingManager.prepare(createCameraSetting(), profile);
        // Native logging follows the app's debug flag.
        streamingManager.setNativeLoggingEnabled(AppManger.getInstance().getM().isDebug());
        streamingManager.setSurfaceTextureCallback(this);
        return streamingManager;
    }

    private boolean isEffectsSupported() {
        boolean value = EffectsUtils.isSupported(AppManger.getInstance().getApp());
        return value;
    }

    private Handler handler;

    /**
     * Does nothing in debug mode; otherwise, after 60 ms on the handler, it sets both the shared
     * frontCamera flag and this field from the argument, then switches. Unlike
     * scheduleCameraSwitch, repeated calls are not merged: each posts its own Runnable.
     */
    public void changeCamera(CameraStreamingSetting.CAMERA_FACING_ID cameraFacing) {
        if (StreamingConfig.debugMode) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StreamingConfig.frontCamera = cameraFacing == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
                PushStreamManager.this.cameraFacing = cameraFacing;
                if (streamingManager != null) {
                    streamingManager.switchCamera(cameraFacing);
                }
            }
        }, 60);
    }

    /**
     * A single shared Runnable, so removeCallbacks can find and cancel a pending toggle.
     */
    CameraSwitchTask switchTask = new CameraSwitchTask();

    /**
     * Debounces toggles: each call cancels any pending switch and posts it again 150 ms out, so
     * three taps within 150 ms flip the camera once.
     */
    public void scheduleCameraSwitch() {
        if (StreamingConfig.debugMode) {
            return;
        }
        handler.removeCallbacks(switchTask);
        handler.postDelayed(switchTask,150);

    }


    // Toggles between front and back camera.
    private class CameraSwitchTask implements Runnable {

        @Override
        public void run() {
            // Flips the facing and the shared frontCamera flag together, so a later
            // createCameraSetting opens the camera last shown.
            if (StreamingConfig.frontCamera) {
                cameraFacing = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
                StreamingConfig.frontCamera = false;
            } else {
                cameraFacing = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
                StreamingConfig.frontCamera = true;
            }
            if (streamingManager != null) {
                streamingManager.switchCamera(cameraFacing);
            }
        }
    }


    /**
     * One listener serves all four sliders and tells them apart by view id.
     */
    private BeautySeekBarListener seekBarListener = new BeautySeekBarListener();

    /**
     * Shows a bottom sheet with four sliders set from the current levels. Moving a slider changes
     * the live processor and the stored level at once, and dismissing the sheet writes all four
     * levels to user storage, where initStreaming reads them back.
     */
    public void showBeautyDialog(FragmentManager supportFragmentManager) {

        SimpleDialog.newInstance().setLayoutRes(R.layout.live_dialog_beauty_setting).setViewConverter(new ViewConverter() {
            @Override
            protected void convertView(ViewHolder viewHolder, DialogFragment dialog) {
                viewHolder.findView(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismissAllowingStateLoss();
                        }
                    }
                });
                SeekBar beautyBar = (SeekBar) viewHolder.findView(R.id.sb_mopi);
                SeekBar whitenBar = (SeekBar) viewHolder.findView(R.id.sb_meibai);
                SeekBar eyeBar = (SeekBar) viewHolder.findView(R.id.sb_eye);
                SeekBar thinBar = (SeekBar) viewHolder.findView(R.id.sb_thin);
                // A max of 100 matches the level range; dividing by 100 gives the 0–1 strength the
                // processor takes.
                beautyBar.setMax(100);
                whitenBar.setMax(100);
                eyeBar.setMax(100);
                thinBar.setMax(100);
                beautyBar.setProgress(beautyLevel);
                whitenBar.setProgress(whitenLevel);
                eyeBar.setProgress(eyeLevel);
                thinBar.setProgress(thinLevel);
                beautyBar.setOnSeekBarChangeListener(seekBarListener);
                whitenBar.setOnSeekBarChangeListener(seekBarListener);
                eyeBar.setOnSeekBarChangeListener(seekBarListener);
                thinBar.setOnSeekBarChangeListener(seekBarListener);

            }
        }).setShowBottom(true)
                .setOutCancel(true)
                .setAnimStyle(R.style.EnterExitAnimation)
                .setHeight(217)
                .setDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        UserInfoManager.setBeautyValue("beautyLevel", beautyLevel);
                        UserInfoManager.setBeautyValue("whitenLevel", whitenLevel);
                        UserInfoManager.setBeautyValue("eyeLevel", eyeLevel);
                        UserInfoManager.setBeautyValue("thinLevel", thinLevel);
                    }
                })
                .setDimAmount(0.0f)
                .showDialog(supportFragmentManager);

    }


    /**
     * Strength given for eye enlargement in onSurfaceChanged and as the fifth entry of the init
     * strengths; no slider changes it.
     */
    private float defaultIntensity = 0.1f;
    /**
     * Levels stay within 0–100 and keep 60 unless loaded in initStreaming or changed by a slider.
     */
    private int beautyLevel = 60;
    private int whitenLevel = 60;
    private int eyeLevel = 60;
    private int thinLevel = 60;

    /**
     * Starts or stops the manager's playback per isOpen, then pauses any running mixer and, given
     * a non-empty path, loads that file and plays it. Returns the play result, or false when the
     * manager is absent, the path is empty, no mixer exists or loading throws. The mixer is cached
     * in audioMixer, where stopAudio and release reach it.
     */
    public boolean playAudio(String audioPath, boolean isOpen) {
        if (streamingManager == null) {
            return false;
        }
        if (isOpen) {
            streamingManager.startPlayback();
        } else {
            streamingManager.stopPlayback();
        }

        audioMixer = pauseAudioMixer();
        try {
            if (TextUtils.isEmpty(audioPath) || audioMixer == null) {
                return false;
            }
            audioMixer.setFile(audioPath, false);
            return audioMixer.play();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Prefers the cached mixer, else asks the manager; null whenever the manager is absent.
     */
    public AudioMixer getAudioMixer() {
        if (streamingManager == null) {
            return null;
        }

        if (audioMixer != null) {
            return audioMixer;
        }
        return streamingManager.getAudioMixer();
    }

    /**
     * Returns the mixer even when nothing was running, so playAudio can reuse it.
     */
    public AudioMixer pauseAudioMixer() {
        AudioMixer mixer = getAudioMixer();
        if (mixer != null && mixer.isRunning()) {
            mixer.pause();
        }
        return mixer;
    }

    /**
     * Acts only on the cached mixer, which playAudio sets.
     */
    public void stopAudio() {
        if (audioMixer != null && audioMixer.isRunning()) {
            audioMixer.stop();
        }
    }

    /**
     * Starting is handed to UiThreadPool's execute instead of running on the caller's thread;
     * stopping, pausing and resuming run directly.
     */
    public void startStreaming() {
        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (streamingManager != null) {
                    streamingManager.startStreaming();
                }
            }
        });
    }

    public void stopStreaming() {
        if (streamingManager != null) {
            streamingManager.stopStreaming();
        }
    }

    public void resumeStreaming() {
        if (streamingManager != null) {
            streamingManager.resume();
        }
    }
    public void pauseStreaming(){
        if (streamingManager != null) {
            streamingManager.pause();
        }
        // Also pauses the mixer if it is running.
        pauseAudioMixer();
    }

    /**
     * Runs when the GL surface is created. Any earlier processor is released first; a new one is
     * built only when the model directory holds all three model files, otherwise a toast is shown
     * and onDrawFrame passes frames through unchanged.
     */
    @Override
    public void onSurfaceCreated() {
        isEffectsSupported();
        byte[] licenceByte;
        // Falls back to the bundled licence; an empty licence is used if reading fails.
        try {
            licenceByte = LiveConfig.getBytes();
            if (licenceByte == null) {
                // LiveConfig's licence takes priority; the bundled asset is read only when it
                // returns null.
                licenceByte = CommonUtils.readBytes(AppManger.getInstance().getApp().getAssets().open("SenseME.lic"));
                V8Log.logError("LM", "licenceByte == null");
            } else {
                V8Log.logError("LM", "licenceByte != null");
            }
        } catch (IOException e) {
            e.printStackTrace();
            licenceByte = new byte[0];
        }
        if (faceBeautyWrapper != null) {
            faceBeautyWrapper.release();
            faceBeautyWrapper = null;
        }

        // Initial strengths: the four levels scaled to 0–1 (60 becomes 0.6), then
        // defaultIntensity, 0.1 and four zeros.
        float[] strength = {beautyLevel / 100.0f, whitenLevel / 100.0f, eyeLevel / 100.0f, thinLevel / 100.0f,
                defaultIntensity, 0.1f, 0, 0, 0, 0};
        if (faceBeautyWrapper == null) {
            String path = LiveAudioFiles.getSourceDir();
            if (isModelDirValid(path)) {
                V8Log.logError("LM", "st_source_package initwrapper");
                faceBeautyWrapper = new BeautyProcessor();
                // Reads cameraSetting, so createCameraSetting must already have run.
                faceBeautyWrapper.init(AppManger.getInstance().getApp(), strength, licenceByte, cameraSetting.getReqCameraId(), path, classifierModelName, faceDetectModelName, faceModelName);
            } else {
                Toaster.show(AppManger.getInstance().getApp(), "美颜文件损坏，请退出应用后重试～");
            }

        }


    }

    /**
     * After 500 ms on the handler, pushes the current levels into the processor while holding this
     * object's lock, which onSurfaceDestroyed also takes, so its release cannot interleave. The
     * mapping matches the slider listener: whiten to skin tone, eye to whitening, beauty to skin
     * smoothing, thin to ruddiness.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (PushStreamManager.this) {
                    if (faceBeautyWrapper != null) {
                        faceBeautyWrapper.setSkinTone(whitenLevel / 100.0f);
                        faceBeautyWrapper.setWhitening(eyeLevel / 100.0f);
                        faceBeautyWrapper.setSkinSmooth(beautyLevel / 100.0f);
                        faceBeautyWrapper.setRuddy(thinLevel / 100.0f);
                        faceBeautyWrapper.setEnlargeEyes(defaultIntensity);
                    }
                }
            }
        }, 500);


    }

    /**
     * Releases under the same lock as the delayed update; once the field is null, onDrawFrame
     * skips processing.
     */
    @Override
    public void onSurfaceDestroyed() {
        synchronized (this) {
            if (faceBeautyWrapper != null) {
                faceBeautyWrapper.release();
                faceBeautyWrapper = null;
            }
        }
    }

    /**
     * Called for each frame with the camera texture. Returns the processor's output texture, or
     * the input texture when there is no processor or the processor returns a negative id, e.g. -1
     * keeps the raw frame.
     */
    @Override
    public int onDrawFrame(int texId, int texWidth, int texHeight, float[] transformMatrix) {

        if (faceBeautyWrapper != null) {
            int processedTexId = faceBeautyWrapper.processFrame(texId, texWidth, texHeight, transformMatrix, cameraSetting.getReqCameraId());
            if (processedTexId < 0) {
                return texId;
            } else {
                texId = processedTexId;
            }
        }
        return texId;
    }

    /**
     * True only when the path is non-empty, exists, and contains all three model files.
     */
    private boolean isModelDirValid(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists() &&
                (new File(path, classifierModelName).exists()) &&
                (new File(path, faceDetectModelName).exists()) &&
                (new File(path, faceModelName).exists());
    }

    private class BeautySeekBarListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Converts progress to 0–1 (45 becomes 0.45) and applies it to the processor when present.
         * It records the raw level even without a processor, for later setup to use. fromUser is
         * ignored, so the setProgress calls in showBeautyDialog also land here.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int logicProgress, boolean fromUser) {
            float progress = logicProgress / 100.0f;
            if (seekBar.getId() == R.id.sb_mopi) {
                if (faceBeautyWrapper != null) {
                    faceBeautyWrapper.setSkinSmooth(progress);
                }
                beautyLevel = logicProgress;
            } else if (seekBar.getId() == R.id.sb_meibai) {
                if (faceBeautyWrapper != null) {
                    faceBeautyWrapper.setSkinTone(progress);
                }
                whitenLevel = logicProgress;
            } else if (seekBar.getId() == R.id.sb_eye) {
                if (faceBeautyWrapper != null) {
                    faceBeautyWrapper.setWhitening(progress);
                }
                eyeLevel = logicProgress;
            } else if (seekBar.getId() == R.id.sb_thin) {
                if (faceBeautyWrapper != null) {
                    faceBeautyWrapper.setRuddy(progress);
                }

                thinLevel = logicProgress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Scaled to 0–1, e.g. 60 gives 0.6.
     */
    public float getWhitenValue() {
        return whitenLevel / 100.0f;
    }

    public float getBeautyValue() {
        return beautyLevel / 100.0f;
    }

    public float getEyeValue() {
        return 0.0f;
    }

    public float getFaceValue() {
        return 0.0f;
    }


    /**
     * Stops audio, drops all pending handler work (switches and the delayed processor update),
     * stops and destroys the manager, then clears the cached mixer. The camera setting, processor
     * and levels are left as they are, and a later initStreaming creates a new manager.
     */
    public void release() {
        stopAudio();
        handler.removeCallbacksAndMessages(null);
        stopStreaming();
        if (streamingManager != null) {
            streamingManager.destroy();
            streamingManager = null;
        }
        audioMixer = null;


    }
}
