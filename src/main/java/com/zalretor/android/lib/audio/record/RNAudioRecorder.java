/*
 * Runs the same hold-to-record flow as the view-based recorder, but without an indicator or
 * gesture detector. The caller invokes the Touch methods directly, and a Context is used only for
 * the permission check. Recorder callbacks are turned into messages on a handler built on the main
 * looper; handleWeakMessage then reports start, finish, short, cancel and error to
 * AudioContract.Record. Instead of pushing the volume to a view, the latest level is kept in a
 * static field and read through getRecordingVolume. Finished takes are renamed after their MD5 in
 * the storage folder.
 */
package com.zalretor.android.lib.audio.record;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.zalretor.android.logging.Logger2;
import com.zalretor.android.lib.stone.Folder;
import com.zalretor.android.lib.stone.Stone;
import com.zalretor.audiorecord.MediaControl;

import java.io.File;

/**
 * Recorder
 */

public class RNAudioRecorder implements WeakHandler.WeakMessageListener, AudioContract.Touch,
        MediaControl.RecorderListener {

    /**
     * Message ids for weakHandler, with the same values as the view-based recorder, and handled
     * only by this class's switch.
     */
    private static final int MSG_RECORD_COMPLETED = 0x0400;  // 录音完成

    private static final int MSG_RECORD_FAILED = 0x0401;  // 录音失败

    private static final int MSG_RECORD_RECORDING = 0x0402;  // 录音中的回调


    private static final int MSG_RECORD_CANCLE_TOO_SHORT_CB = 0x0403;  // 录音太短，提示结束后取消

    private static final int MSG_RECORD_CANCLE = 0x0404;  // 录音取消

    private static final int MSG_RECORD_OVER_TIME_STOP = 0x0405;
    private static final int MSG_RECORD_CANCLE_TOO_SHORT = 0x0406;

    /**
     * 最短录音时长
     */
    private long mMinRecordTime = 1000;

    /**
     * 最大录音时长
     */
    private long mMaxRecordTime = MAX_RECORD_TIME;
    /**
     * Default cap in milliseconds, compared with the duration reported by onGenerateDb.
     */
    public static final int MAX_RECORD_TIME = 60000;

    private AudioContract.Record record;
    private MediaControl mediaControl;

    private WeakHandler weakHandler;
    private File tempFile;
    private Folder recordFolder;

    /**
     * Used only by checkPermission; when it is null the permission check is skipped.
     */
    private Context mCtx;

    private boolean isCancel = false;
    private boolean isStoping = false;
    private boolean isRecording = false;
    private int duration;
    /**
     * Static, so getRecordingVolume returns the last level reported to any instance.
     */
    private static int volume;

    public RNAudioRecorder(Context context) {
        this.mCtx = context;
        // Built on the main looper, so the messages posted from recorder callbacks are handled on
        // that looper.
        weakHandler = new WeakHandler(Looper.getMainLooper(), this);
        mediaControl = MediaControl.getInstance();
        mediaControl.setCallBListen(this);
        mediaControl.prepare();
        recordFolder = Stone.get().obtainFolder("chocliz");
        checkFolderExists();
    }

    private void checkFolderExists() {
        File dir = new File(recordFolder.getStoragePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Minimum record time
     */
    public void setMinRecordTime(long minRecordTime) {
        mMinRecordTime = minRecordTime;
    }

    public void setRecord(AudioContract.Record record) {
        this.record = record;
    }

    /**
     * A new "temp" file named with the millisecond time for each long press.
     */
    private void genTempAudioFile() {
        String fullName = "temp" + System.currentTimeMillis() + ".amr";
        tempFile = new File(recordFolder.getStoragePath(), fullName);
    }

    private void clearTempFile() {
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
    }

    /**
     * Makes repeated stops harmless: only the first one per take reaches MediaControl.
     */
    private void stopRecord() {
        if (isRecording) {
            isRecording = false;
            mediaControl.stopRecord();
        }
    }

    /**
     * Returns the last level from onGenerateDb; it is not reset between takes.
     */
    public int getRecordingVolume() {
        return volume;
    }

    /**
     * Same content-addressed rename: MD5 h becomes h.amr. An existing file with a matching hash is
     * reused, otherwise it is replaced, and a copy is made when the rename fails.
     */
    private File renameTempAudioFile(File tempFile) {
        if (tempFile.exists()) {
            String fileMd5 = FileUtils.readFileMd5(tempFile);
            File audioFile = new File(recordFolder.getStoragePath(), fileMd5 + ".amr");
            if (audioFile.exists()) {
                if (FileUtils.readFileMd5(audioFile).equals(fileMd5)) {
                    tempFile.delete(); // 本地已存在，删除临时文件
                    return audioFile;
                }
                audioFile.delete();  // 删除损坏的文件
            }
            if (!tempFile.renameTo(audioFile)) {  // 改名失败，拷贝
                FileUtils.copyFile(tempFile.getAbsolutePath(), audioFile.getAbsolutePath());
                tempFile.delete();
            }
            return audioFile;
        }
        return tempFile;
    }

    @Override
    public void onGenerateDb(int db, int duration) {
        Logger2.error("++++++++++ onGenerateDb volume=" + db + " || duration=" + duration);
        volume = db;
        this.duration = duration;
        // Strictly greater: with a 60000 cap, only a report above 60000 posts the stop, and
        // isStoping keeps it to one post per take.
        if (duration > mMaxRecordTime && !isStoping) {// 超过最大录音时长，自动结束
            isStoping = true;
            weakHandler.sendEmptyMessage(MSG_RECORD_OVER_TIME_STOP);
            return;
        }
        weakHandler.sendEmptyMessage(MSG_RECORD_RECORDING);
    }

    @Override
    public void onGenerateCompleted(int duration) {
        Logger2.error("++++++++++ onGenerateCompleted = " + duration);
        if (isCancel) {
            weakHandler.sendEmptyMessage(MSG_RECORD_CANCLE);//取消尽快提示
            isCancel = false;
            return;
        }
        if (duration < mMinRecordTime) {
            clearTempFile();
            weakHandler.sendEmptyMessage(MSG_RECORD_CANCLE_TOO_SHORT);
            return;
        }
        Message msg = weakHandler.obtainMessage(MSG_RECORD_COMPLETED);
        msg.arg1 = duration / 1000;
        weakHandler.sendMessageDelayed(msg, 100);
    }

    @Override
    public void onGenerateFailed(int error) {
        Logger2.error("++++++++++ onGenerateFailed code = " + error + " e="
                + tempFile.exists() + " w=" + tempFile.canWrite());
        weakHandler.sendEmptyMessage(MSG_RECORD_FAILED);
    }

    // =============       Touch     ===============

    @Override
    public void pressStart() {
        // Only logs; recording begins in pressLongStart.
        Logger2.error("++++++++++ pressStart");
    }

    @Override
    public void pressLongStart() {
        Logger2.error("++++++++++ pressLongStart");

        // A missing permission stops the take here, after the request and the failure message have
        // been made.
        if (checkPermission()) return;

        if (record != null) {
            record.recordStart();
        }
        genTempAudioFile();
        isStoping = false;
        isRecording = true;
        isCancel = false;
        // Registered again for each take, so that this object receives the callbacks even if
        // another listener was set in the meantime.
        mediaControl.setCallBListen(this);
        mediaControl.startRecord(tempFile.getAbsolutePath());
    }

    /**
     * Unlike the view-based variant, it resets no detector. A null Context returns false, so
     * recording goes ahead without a check.
     */
    public boolean checkPermission() {
        if (mCtx == null) return false;
        if (AudioPermissionUtil.noAudioPermission(mCtx)) {
            new AudioPermissionUtil().requestAudioPermission(mCtx);
            notifyFailed();
            return true;
        }
        return false;
    }

    public void notifyFailed() {
        weakHandler.sendEmptyMessage(MSG_RECORD_FAILED);
    }

    @Override
    public void pressLongFinish() {
        // Release only stops; onGenerateCompleted then decides whether the take was a finish or
        // too short.
        stopRecord();
    }

    @Override
    public void pressSingleTapFinish() {

    }

    /**
     * 超时关闭
     */
    @Override
    public void pressLongOverTimeFinish() {

    }

    @Override
    public void pressCancel() {
        Logger2.error("++++++++++ pressCancel");
        // Set before stopping so that the completion path reports a cancel; the temp file is
        // removed at once.
        isCancel = true;
        stopRecord();
        clearTempFile();
    }

    @Override
    public void maybeCancel() {
        if (record != null) {
            record.maybeCancel();
        }
    }

    @Override
    public void maybeRecover() {
        if (record != null) {
            record.maybeRecover();
        }
    }

    /**
     * 回调使用通知动画
     */
    public void callNoticeEnd() {
        // After one second, reports a too-short cancel, unless a new take is recording by then.
        weakHandler.sendEmptyMessageDelayed(MSG_RECORD_CANCLE_TOO_SHORT_CB, 1000);
    }

    @Override
    public void handleWeakMessage(Message msg) {
        switch (msg.what) {
            case MSG_RECORD_COMPLETED:
                // Replaces tempFile with the renamed file, so recordFinish gets the final path.
                tempFile = renameTempAudioFile(tempFile);
                if (record != null) {
                    record.recordFinish(msg.arg1, tempFile.getAbsolutePath());
                }
                break;
            case MSG_RECORD_FAILED:
                if (record != null) {
                    // Always reports code 1.
                    record.recordError(1);
                }
                break;
            case MSG_RECORD_RECORDING:
                // There is no indicator to refresh; only the countdown check runs on each level
                // update.
                checkCoolDownTime(duration);
                break;
            case MSG_RECORD_CANCLE_TOO_SHORT_CB:
                // 正在录制不作取消处理；
                if (isRecording) return;
                if (record != null) {
                    record.recordCancel(true);
                }
                break;
            case MSG_RECORD_CANCLE:
                if (record != null) {
                    record.recordCancel(false);
                }
                break;
            case MSG_RECORD_OVER_TIME_STOP:
                // Only stops; the outcome comes back later through onGenerateCompleted.
                stopRecord();
                break;
            case MSG_RECORD_CANCLE_TOO_SHORT:
                // 录音太短，取消
                if (record != null) {
                    record.recordShortCancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tests whether progress lies in the last ten seconds before the cap, for example 50000 to
     * 60000 with the default. A cap of 10000 returns early.
     */
    public void checkCoolDownTime(int curProgress) {
        if (mMaxRecordTime == 10000L) {
            return;
        }
        if (curProgress >= mMaxRecordTime - 10000L && curProgress <= mMaxRecordTime) {
        }
    }

    public void setMaxRecordTime(long maxRecordTime) {
        // Read by onGenerateDb on each level report, so a change applies to the take that is
        // running.
        this.mMaxRecordTime = maxRecordTime;
    }
}
