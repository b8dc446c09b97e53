/*
 * Applies native beautify filters to camera frames as GL textures, optionally guided by face
 * detection. init must run first: it builds the camera config, checks the license, seeds the
 * beautify engine, creates the GL renderer and sets up the face filter. processFrame lazily sizes
 * its GL and buffer resources from the first frame. It pre-processes the input and, only when
 * whitening or ruddy is positive, reads pixels back for face detection. Then it runs the beautify
 * engine into its own output texture and draws it. The setters adjust engine parameters between
 * frames, and release frees everything and leaves the setters inert.
 */
package com.zalretor.rislib;

import android.content.Context;
import android.hardware.Camera.CameraInfo;
import android.opengl.GLES20;

import com.alivc.live.detect.TaoFaceFilter;
import com.effects.glutils.GlUtils;
import com.effects.processor.RenderProcessor;
import com.effects.utils.EffectsUtils;
import com.sensetime.stmobile.STBeautifyNative;
import com.sensetime.stmobile.STGLRender;
import com.sensetime.stmobile.model.STHumanAction;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BeautyProcessor {
    private STGLRender glRender = null;

    private RenderProcessor renderProcessor;
    private int[] textureIds;
    ByteBuffer pixelBuffer = null;
    /**
     * Last detector result handle; it starts at 0 and is kept across frames, unchanged when
     * faceFilter is null.
     */
    long faceActionResult = 0;
    TaoFaceFilter faceFilter;
    CameraConfig cameraConfig;
    private STBeautifyNative beautifyNative = new STBeautifyNative();
    /**
     * Ten values that seed the fields below in order; initBeautify uses its own argument instead
     * of this array.
     */
    private float [] defaultParams = {0.74f, 0.02f, 0.13f, 0.11f, 0.36f, 0.10f, 0, 0, 0, 0} ;

    static {
        // Both native libraries load once, when the class is first initialised, before any
        // STBeautifyNative call.
        System.loadLibrary("st_mobile");
        System.loadLibrary("stmobile_jni");
    }

    StringBuffer pendingText = null;
    StringBuffer textBuffer = new StringBuffer();

    private int previewWidth = 1280;
    private int previewHeight = 720;
    private int frameCount = 0;

    private float skinSmooth = defaultParams[0];
    private float skinTone = defaultParams[1];
    private float whitening = defaultParams[2];
    private float ruddy = defaultParams[3];
    private float enlargeEyes = defaultParams[4];
    private float shrinkFace = defaultParams[5];
    private float shrinkJaw = defaultParams[6];
    private float narrowNose = defaultParams[7];
    private float eyeBrighten = defaultParams[8];
    private float toothWhiten = defaultParams[9];

    int renderState = 0;

    private int checkLicense(Context context, byte[] licenseBytes) {

        boolean result;
        // With no license bytes the default license is checked; either way, only the boolean
        // outcome is mapped to a result code.
        if (licenseBytes == null) {
            result = EffectsUtils.checkDefaultLicense(context);
        } else {
            result = EffectsUtils.checkLicense(context, licenseBytes);
        }

        if (!result) {
            return Consts.ResultCode.LICENSE_CHECK_FAILED.getResultCode();
        }

        return Consts.ResultCode.ST_OK.getResultCode();
    }

    private int initBeautify(float [] defaultParams) {
        int ret = beautifyNative.createInstance();
        // Values are pushed only when createInstance returns 0, and the argument needs at least
        // ten entries. Only whitening and ruddy fields are refreshed, so the argument decides
        // whether needsFaceDetect fires.
        if (ret == 0) {
            beautifyNative.setParam(3,
                    defaultParams[0]);
            beautifyNative.setParam(4,
                    defaultParams[1]);
            this.whitening = defaultParams[2];
            beautifyNative.setParam(5,
                    defaultParams[2]);
            this.ruddy = defaultParams[3];
            beautifyNative.setParam(6,
                    defaultParams[3]);
            beautifyNative.setParam(1,
                    defaultParams[4]);
            beautifyNative.setParam(7,
                    defaultParams[5]);
            beautifyNative.setParam(8,
                    defaultParams[6]);
            beautifyNative.setParam(9,
                    defaultParams[7]);
            beautifyNative.setParam(10,
                    defaultParams[8]);
            beautifyNative.setParam(11,
                    defaultParams[9]);
        }
        return ret;
    }

    private CameraConfig createCameraConfig(int cameraType) {
        CameraInfo cameraInfo = new CameraInfo();
        cameraInfo.facing = cameraType;
        // The facing comes from cameraType, but the id is always 0; orientation is 90 for
        // back-facing and 270 for anything else.
        cameraInfo.orientation = cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
        // builder
        CameraConfig cameraConfig = new CameraConfig.Builder()
                .setCameraId(0)
                .setCameraInfo(cameraInfo)
                .build();
        return cameraConfig;
    }

    public int init(Context context, float [] listParams, byte [] licenseBytes, int cameraType,
                    String modelPath, String licensePath, String id, String key){
        // camera config
        cameraConfig = createCameraConfig(cameraType);

        // A negative code returns before beautify, renderer or face filter exist, so processFrame
        // would then report ENV_NOT_INITED.
        int ret = checkLicense(context, licenseBytes);
        if (ret < 0) {
            return ret;
        }

        // beauty init
        ret = initBeautify(listParams);
        if (ret < 0) {
            return ret;
        }

        if (glRender == null) {
            glRender = new STGLRender();
        }

        // face init
        faceFilter = new TaoFaceFilter(context);
        ret = faceFilter.init(modelPath, licensePath, id, key);
        // Runs whatever faceFilter.init returned, and that return value becomes init's result.
        faceFilter.customDetectCreate();

        return ret;
    }

    public int setSkinSmooth(float skinSmooth) {
        int ret = 0;
        // Like every setter here, this returns 0 without effect once release has cleared
        // beautifyNative.
        if (beautifyNative != null) {
            ret = beautifyNative.setParam(3, skinSmooth);
        }
        return ret;
    }

    public int setSkinTone(float skinTone) {
        int ret = 0;
        if (beautifyNative != null) {
            ret = beautifyNative.setParam(4, skinTone);
        }
        return ret;
    }

    public int setWhitening(float whitening) {
        int ret = 0;
        if (beautifyNative != null) {
            // Stored so needsFaceDetect sees it; for example, setting both whitening and ruddy to
            // 0 skips detection from the next frame.
            this.whitening = whitening;
            ret = beautifyNative.setParam(5, whitening);
        }
        return ret;
    }

    public int setRuddy(float ruddy) {
        int ret = 0;
        if (beautifyNative != null) {
            this.ruddy = ruddy;
            ret = beautifyNative.setParam(6, ruddy);
        }
        return ret;
    }

    public int setEnlargeEyes(float enlargeEyes) {
        int ret = 0;
        if (beautifyNative != null) {
            ret = beautifyNative.setParam(1, enlargeEyes);
        }
        return ret;
    }

    private boolean needsFaceDetect() {
        // Detection (and the pixel read-back it needs) happens only when at least one of these is
        // positive.
        return this.whitening > 0.0f
                || this.ruddy > 0.0f;
    }

    public int processFrame(int sourceTexture, int srcHeight, int srcWidth, float[] matrix, int textureType) {

        // GLES20 calls below need the caller's thread to hold a current GL context.
        int ret = 0;

        // 前几帧不传人脸结果，计数在 100/101 间交替
        if( frameCount == 5 || frameCount == 6 ){
            frameCount = 100;
        }else if(frameCount == 101 ){
            frameCount--;
        }

        if (glRender == null) {
            return Consts.ResultCode.ENV_NOT_INITED.getResultCode();
        }
        // Output texture, render processor and pixel buffer are sized from the first frame and
        // never rebuilt, so later frames must keep that size.
        if (textureIds == null) {
            textureIds = new int[1];
            GlUtils.createTextures(srcWidth, srcHeight, textureIds, GLES20.GL_TEXTURE_2D);
        }

        if (renderProcessor == null) {
            renderProcessor = new RenderProcessor();
            ret = renderProcessor.init(srcWidth, srcHeight);
            if (ret < 0) {
                // Cleared so the next frame retries initialisation.
                renderProcessor = null;
                return Consts.ResultCode.ALLOC_MEMORY_FAILED.getResultCode();
            }
        }

        if (pixelBuffer == null ) {
            // Four bytes per pixel, for example 1280 by 720 gives 3,686,400 bytes.
            int bufferSize = srcWidth * srcHeight * 4;
            pixelBuffer = ByteBuffer.allocateDirect(bufferSize);
            pixelBuffer.order(ByteOrder.nativeOrder());
        }

        if (!glRender.isInited()) {
            int width = srcWidth;
            int height = srcHeight;
            int viewOrientation = 180;
            // For example, a back camera at 90 gives 270, and a front camera at 270 gives 90.
            viewOrientation = (viewOrientation + cameraConfig.getOrientation()) % 360;
            glRender.init(width, height, viewOrientation);
            glRender.adjustTextureBuffer(cameraConfig.getOrientation(),
                    cameraConfig.isMirror(), cameraConfig.isCropped());
        }

        STHumanAction faceResult = null;
        if (needsFaceDetect()) {
            // Passing the buffer makes preProcess also fill pixelBuffer, whose native address
            // feeds the detector.
            sourceTexture = glRender.preProcess(sourceTexture, pixelBuffer);
            long buffer = renderProcessor.getNativeBuffer(pixelBuffer, 0);
            if (faceFilter != null) {
                faceActionResult = faceFilter.customDetectProcess(buffer,
                        srcWidth, srcHeight, 0, 7, 0);
            }
            // Built from faceActionResult even when faceFilter is null, in which case the previous
            // handle or 0 is used.
            faceResult = renderProcessor.getHumanAction(faceActionResult);
        } else {
            sourceTexture = glRender.preProcess(sourceTexture, null);
        }

        int beautifyType = 0;
        ret = beautifyNative.processTexture(sourceTexture, srcWidth, srcHeight, beautifyType,
                frameCount++ < 5 ? null : faceResult, textureIds[0], null);
        // 0 from the engine means the output texture is ready to draw; any other value becomes
        // PROCESS_FRAME_FAILED.
        if (ret ==0) {
            int texture = textureIds[0];
            ret = glRender.drawTexture(texture, 1);
        } else {
            ret = Consts.ResultCode.PROCESS_FRAME_FAILED.getResultCode();
        }

        return ret;
    }

    public int release() {
        if (faceFilter != null) {
            // Teardown deletes GL textures, so it needs the GL thread; glRender is destroyed and
            // cleared only if it was initialised.
            faceFilter.customDetectDestroy();
        }

        if (glRender != null && glRender.isInited()) {
            glRender.destroy();
            glRender = null;
        }

        if ( renderProcessor != null ){
            renderProcessor.release();
            renderProcessor = null;
        }

        if (textureIds != null) {
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureIds = null;
        }

        if (textBuffer != null) {
            textBuffer.setLength(0);
            textBuffer = null;
        }

        pixelBuffer = null;

        if (beautifyNative != null) {
            beautifyNative.destroyBeautify();
            // After this the setters return 0, and a second release skips the engine.
            beautifyNative = null;
        }

        return 0;
    }
}
