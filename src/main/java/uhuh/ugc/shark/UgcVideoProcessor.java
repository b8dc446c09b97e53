/*
 * Prepares a picked video for editing and later exports and uploads it, chaining background tasks
 * whose callbacks are posted back to the UI thread. process() reads the file's metadata, rejects
 * clips outside the allowed length or size, and must run before startTransfer(). startTransfer()
 * pads landscape clips to a 9:16 frame, transcodes, then extracts thumbnails, with each stage's
 * callback starting the next. beginUpload() renders overlay images, merges them into the video by
 * a script task, grabs a cover frame and hands the files to the edit session. The fields
 * videoInfo, videoPath, needsPadding and progressQueue carry state between these stages, and two
 * progress fragments show their percentages.
 */
package uhuh.ugc.shark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.param.log.UgcVideoRawInfo;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.jarvis.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import uhuh.ugc.shark.exec.RequestQueue;
import uhuh.ugc.shark.command.FrameTask;
import uhuh.ugc.shark.command.MergeCommand;
import uhuh.ugc.shark.command.PadTask;
import uhuh.ugc.shark.command.ScriptTask;
import uhuh.ugc.shark.command.ThumbnailTask;
import uhuh.ugc.shark.command.TranscodeTask;
import uhuh.ugc.shark.exec.model.OverlayInput;
import uhuh.ugc.shark.exec.model.VideoInfo;
import uhuh.ugc.shark.task.Result;
import uhuh.ugc.shark.task.Task;
import uhuh.ugc.shark.view.UGCProgressFragment;
import uhuh.ugc.shark.view.UGCUploadFragment;

public class UgcVideoProcessor {

    /**
     * Despite its name, getScaledSize uses this as the output width when downscaling, so scaled
     * output is always 720 pixels wide.
     */
    private static final int MAX_HEIGHT = 720;

    private Context context;

    private FragmentManager fragmentManager;

    private String videoPath;
    /**
     * Source of the task runner, video controller, overlay panel and frame slider, and receiver of
     * onExit(-1) on every failure path.
     */
    private EditSession editSession;

    private int screenWidth;

    private int screenHeight;

    private int thumbWidth;

    private int thumbHeight;

    /**
     * Percentages at which each transfer stage ends; every stage's success callback polls one, so
     * the values must be queued in the same order the stages complete.
     */
    private Queue<Integer> progressQueue = new ConcurrentLinkedQueue<>();

    private RequestQueue taskRunner;

    private UGCProgressFragment progressFragment;

    private UGCUploadFragment uploadFragment;

    /**
     * Metadata of the current working video; it is replaced by setVideoPath after transcoding, so
     * the upload steps use the transcoded file's size and duration.
     */
    private VideoInfo videoInfo;

    /**
     * Set by startTransfer and read by later stage callbacks to pick progress ranges and to decide
     * whether the padded intermediate file is deleted.
     */
    private boolean needsPadding = false;

    /**
     * The context must be a UgcEditActivity, because it is cast here for the fragment manager and
     * again in runOnUi.
     */
    public UgcVideoProcessor(Context context) {
        this.context = context;
        this.fragmentManager = ((UgcEditActivity) context).getSupportFragmentManager();
    }

    /**
     * Each failure shows a toast where needed and exits the session with -1 without setting screen
     * or thumbnail sizes, so startTransfer must only follow a successful call.
     */
    public void process(EditSession editSession) {
        this.editSession = editSession;
        this.taskRunner = editSession.getVideoEditor();
        this.videoPath = editSession.getVideoPath();

        try {
            videoInfo = parseVideoInfo(videoPath);
        } catch (Exception e) {
            Toaster.show(context, "视频解析出错，请重试");
            editSession.onExit(-1);
            return;
        }
        if (videoInfo == null) {
            Toaster.show(context, "视频解析出错，请重试");
            editSession.onExit(-1);
            return;
        }
        if (!isValidVideo(videoInfo)) {
            editSession.onExit(-1);
            return;
        }

        // Width and height are swapped before any later check so that isLandscape and
        // isHighResolution see the displayed orientation, not the stored one.
        swapDimensionsIfRotated(videoInfo);
        initScreenSize();
    }

    private void initScreenSize() {
        screenWidth = getScreenWidth();
        screenHeight = getScreenHeight();

        // Thumbnails are fixed at 54x96 pixels and do not depend on the screen size just read.
        thumbHeight = 96;
        thumbWidth = 54;
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public int getScreenHeight() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * Duration is truncated to whole seconds before the 2–60 range check, so 1999 ms becomes 1 and
     * is rejected while 60999 ms becomes 60 and passes. The size check divides the byte length by
     * 1000 with integer division before comparing it to the configured limit.
     */
    private boolean isValidVideo(VideoInfo videoInfo) {
        File file = new File(videoPath);

        int durationSec = (int) (videoInfo.duration / 1000);
        int min = 2;
        int max = 60;
        if (durationSec < min || durationSec > max) {
            Toaster.show(context, ClientConfig.getVideoTooLongForEdit(context));
            return false;
        }

        long videoSize = file.length();
        if (videoSize / 1000 > ClientConfig.getVideoSize(context)) {
            Toaster.show(context, ClientConfig.getVideoTooLargeForEdit(context));
            return false;
        }
        return true;
    }

    /**
     * Returns null only when the path is not an existing regular file. If the retriever fails part
     * way, the exception is logged and the fields read so far are kept, and the rest keep the
     * VideoInfo defaults. Missing metadata keys are simply skipped.
     */
    private VideoInfo parseVideoInfo(String srcFilePath) {
        File videoFile = new File(srcFilePath);
        if (!videoFile.exists() || !videoFile.isFile()) {
            return null;
        }

        VideoInfo videoInfo = new VideoInfo();

        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoFile.getAbsolutePath());

            String width = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!TextUtils.isEmpty(width)) {
                videoInfo.width = Integer.parseInt(width);
            }
            String height = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(height)) {
                videoInfo.height = Integer.parseInt(height);
            }
            String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                videoInfo.duration = Long.parseLong(duration);
            }
            String bitrate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (!TextUtils.isEmpty(bitrate)) {
                videoInfo.bitrate = Integer.parseInt(bitrate);
            }
            String rotation = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(rotation)) {
                videoInfo.rotation = Integer.parseInt(rotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is released in finally so native resources are freed on both the
            // success and failure paths.
            try { media.release(); } catch (Exception e) { e.printStackTrace(); }
        }

        return videoInfo;
    }

    /**
     * The swap uses sums instead of a temporary variable: width 1920 and height 1080 become width
     * 3000, then height 1920, then width 1080. Negative rotations such as -90 also give a nonzero
     * remainder and are swapped.
     */
    private void swapDimensionsIfRotated(VideoInfo videoInfo) {
        if (videoInfo.rotation % 180 != 0) {
            // 如果是翻转的90/270/...，则宽高对调
            videoInfo.width += videoInfo.height;
            videoInfo.height = videoInfo.width - videoInfo.height;
            videoInfo.width = videoInfo.width - videoInfo.height;
        }
    }

    /**
     * A landscape clip runs three stages (pad, transcode, thumbnails) ending at 33, 66 and 100
     * percent. Any other clip runs two stages (transcode, thumbnails) ending at 50 and 100.
     */
    public void startTransfer() {
        showProgressFragment("transfer");

        needsPadding = isLandscape(videoInfo);
        if (needsPadding) {
            progressQueue.add(33);
            progressQueue.add(66);
            progressQueue.add(100);
            startPadding(videoInfo, videoPath);

        } else {
            progressQueue.add(50);
            progressQueue.add(100);
            startTranscode(videoInfo, videoPath);
        }
    }

    private boolean isHighBitrate(VideoInfo videoInfo) {
        return videoInfo.bitrate > 5800000;
    }

    private boolean isHighResolution(VideoInfo videoInfo) {
        return videoInfo.width >= 720;
    }

    /**
     * Returns the raw bitrate in bits per second as a string, or the capped value "5800k" when it
     * is above 5,800,000; the chosen text is logged in finally either way.
     */
    private String getBitrateText(VideoInfo videoInfo) {
        String bitrate = videoInfo.bitrate + "";
        try {
            if (videoInfo.bitrate > 5800000) {
                bitrate = "5800k";
            }
        } finally {
            Log.i("ugc", "fetch bitrate = " + bitrate);
        }
        return bitrate;
    }

    /**
     * Height keeps the aspect ratio against a 720-pixel width and is rounded up to an even number.
     * For 1080x1920 the ratio is 1.5 and the height 1280, giving "720x1280". For 1000x1333 the
     * ratio is 1.389, the height rounds to 960, and the result is "720x960".
     */
    private String getScaledSize(VideoInfo videoInfo) {
        int width = videoInfo.width > MAX_HEIGHT ? MAX_HEIGHT : videoInfo.width;
        float ratio = videoInfo.width / (float) MAX_HEIGHT;
        int height = (int) Math.round(videoInfo.height / ratio);
        if (height % 2 != 0) {
            height++;
        }

        return String.format("%dx%d", MAX_HEIGHT, height);
    }

    private boolean isLandscape(VideoInfo videoInfo) {
        return videoInfo.width > videoInfo.height;
    }

    /**
     * Pads the frame to a 9:16 canvas of the same width and centers the video vertically. For
     * 1920x1080 the height is 16*1920/9 = 3413 with integer division, and y = (3413-1080)/2 =
     * 1166, so the padding is {1920, 3413, 0, 1166}.
     */
    private void startPadding(VideoInfo videoInfo, String srcVideo) {
        Log.i("ugc", "start padding...");

        int width = videoInfo.width;
        int height = 16 * width / 9;
        int x = 0;
        int y = (height - videoInfo.height) / 2;

        int[] padding = {width, height, x, y};

        // Any earlier output is deleted first so that the existence check in the result callback
        // reflects only this run.
        final File outputFile = CacheFiles.getForkVideoCacheFile(context, srcVideo);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        PadTask padTask = new PadTask.PadTaskBuilder()
                .setInputPath(srcVideo)
                .setOutputPath(outputFile.getAbsolutePath())
                .setPadding(padding)
                .setBitrate(getBitrateText(videoInfo))
                .build();

        padTask.setResultCallback(new Result.ResultCallback<String>() {
            @Override
            public void onResult(final String output) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Success requires both a non-null result and the output file on disk. On
                        // success the first milestone (33) is shown, and the padded file is
                        // re-parsed so the transcode stage sizes and times itself from the padded
                        // video.
                        if (output == null || !outputFile.exists()) {
                            removeFragment(progressFragment);
                            Toaster.show(context, "视频处理出错，请重试");
                            editSession.onExit(-1);
                        } else {
                            progressFragment.setProgress(progressQueue.poll());
                            VideoInfo paddedVideoInfo = parseVideoInfo(outputFile.getAbsolutePath());
                            startTranscode(paddedVideoInfo, outputFile.getAbsolutePath());
                        }
                    }
                });
            }
        });
        taskRunner.add(padTask);
        padTask.setListener(new Task.ProgressListener() {
            @Override
            public void onProgress(int current) {
                // Reports 0–33 percent while the task time is below the source duration. For
                // example, current 15000 of a 30000 duration gives 16.
                if (current < videoInfo.duration) {
                    final int percent = (int) ((((float) current) / videoInfo.duration) * 33);
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (progressFragment != null) {
                                progressFragment.setProgress(percent);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The videoInfo used inside the callbacks is this parameter, which in the padded path is the
     * padded file's metadata rather than the field.
     */
    private void startTranscode(VideoInfo videoInfo, final String srcVideo) {
        Log.i("ugc", "start transfer...");

        final File outputFile = CacheFiles.getForkForkVideoCacheFile(context, srcVideo);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        TranscodeTask.TranscodeTaskBuilder builder = new TranscodeTask.TranscodeTaskBuilder()
                .setInputPath(srcVideo)
                .setOutputPath(outputFile.getAbsolutePath());
        // Only videos at least 720 wide are downscaled. The raw size is logged once when the
        // activity reports that it has not been recorded yet, and any logging error is swallowed
        // so it cannot block transcoding.
        if (isHighResolution(videoInfo)) {
            try {
                if (context instanceof UgcEditActivity && ((UgcEditActivity) context).isRawInfoAbsent()) {
                    String infoText = videoInfo.width + "x" + videoInfo.height;
                    EventLogger.getInstance().logEvent(new UgcVideoRawInfo(infoText));
                }
            } catch (Exception ignored) {
            }
            builder.setSize(getScaledSize(videoInfo));
        }
        if (isHighBitrate(videoInfo)) {
            builder.setBitrate(getBitrateText(videoInfo));
        }
        final TranscodeTask task = builder.build();
        task.setResultCallback(new Result.ResultCallback<String>() {
            @Override
            public void onResult(final String output) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (output == null || !outputFile.exists()) {
                            removeFragment(progressFragment);
                            Toaster.show(context, "视频处理出错，请重试");
                            editSession.onExit(-1);
                        } else {
                            // The working path switches to the transcoded file here, which
                            // re-parses videoInfo, so later preview, thumbnails and upload all
                            // read this output.
                            setVideoPath(outputFile.getAbsolutePath());
                            progressFragment.setProgress(progressQueue.poll());
                            editSession.getVideoController().setVideoPath(outputFile.getAbsolutePath());
                            startFrameExtraction(videoInfo, outputFile.getAbsolutePath());
                            // When padding ran, srcVideo is the padded intermediate and is removed
                            // once the transcode succeeds; the original picked video is not
                            // touched.
                            if (needsPadding) {
                                try {
                                    File file = new File(srcVideo);
                                    file.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        });

        task.setListener(new Task.ProgressListener() {
            @Override
            public void onProgress(int current) {
                // Maps progress into 0–50, or 33–66 after padding. For example, halfway with
                // padding gives 33 + 16 = 49.
                if (current < videoInfo.duration) {
                    float progressRatio = ((float) current) / videoInfo.duration;
                    int baseline = 0;
                    int range = 50;
                    if (needsPadding) {
                        baseline = 33;
                        range = 33;
                    }
                    final int percent = baseline + (int) (progressRatio * range);
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (progressFragment != null) {
                                progressFragment.setProgress(percent);
                            }
                        }
                    });
                }
            }
        });
        taskRunner.add(task);
    }

    /**
     * Thumbnails go into a per-video folder under the thumbs directory, named by the path's hash.
     * That folder is emptied first so frames from an earlier run are not mixed in, and one frame
     * per second is extracted at the thumb size.
     */
    private void startFrameExtraction(final VideoInfo videoInfo, final String srcVideo) {
        Log.i("ugc", "start fetchframe...");

        clearFrames(srcVideo);

        final File map = new File(CacheFiles.getThumbsDirPath(context), CacheFiles.hashName(srcVideo));
        map.mkdirs();

        ThumbnailTask.ThumbnailTaskBuilder builder = new ThumbnailTask.ThumbnailTaskBuilder();
        builder.setFrameRate(1);
        builder.setSize(String.format("%dx%d", thumbWidth, thumbHeight));
        builder.setInputPath(srcVideo);
        builder.setOutputDir(map.getAbsolutePath());
        ThumbnailTask task = builder.build();
        task.setResultCallback(new Result.ResultCallback<VideoInfo>() {
            @Override
            public void onResult(final VideoInfo result) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // The last queued milestone (100) is shown and the progress fragment is
                        // removed before checking the result, so the overlay goes away on both
                        // success and failure.
                        progressFragment.setProgress(progressQueue.poll());
                        removeFragment(progressFragment);
                        if (result == null) {
                            Toaster.show(context, "视频处理出错，请重试");
                            editSession.onExit(-1);
                        } else {
                            editSession.getFrameSliderHelper().loadThumbnails(map.getAbsolutePath());
                        }
                    }
                });
            }
        });
        task.setListener(new Task.ProgressListener() {
            @Override
            public void onProgress(int current) {
                // Maps progress into 50–100, or 66–99 after padding, because the integer cast
                // drops the fraction of range 33.
                if (current < videoInfo.duration) {
                    float progressRatio = ((float) current) / videoInfo.duration;
                    int baseline = 50;
                    int range = 50;
                    if (needsPadding) {
                        baseline = 66;
                        range = 33;
                    }
                    final int percent = baseline + (int) (progressRatio * range);
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            progressFragment.setProgress(percent);
                        }
                    });
                }
            }
        });
        taskRunner.add(task);
    }

    /**
     * Each overlay renders into the work directory before the merge starts, since
     * buildSubtitleList points each overlay at a PNG file inside the same directory.
     */
    private void renderOverlays(File temp) {
        HashMap<String, AssItemHolder> overlays = editSession.getAssEditPanel().getItemMap();
        for (String key : overlays.keySet()) {
            overlays.get(key).layout.render(temp, videoInfo);
        }
        uploadVideo(temp);
    }

    /**
     * The work directory is named by the absolute hash of the current video path. An existing
     * directory is emptied file by file so that stale overlay images cannot reach the merge, and
     * delete errors are ignored.
     */
    private void prepareWorkDir() {
        File assDir = CacheFiles.getAssImageDir(context);
        File videoDir = new File(assDir, Math.abs(videoPath.hashCode()) + "");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        } else {
            File[] files = videoDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    try {
                        file.delete();
                    } catch (Exception ignored) {

                    }
                }
            }
        }
        renderOverlays(videoDir);
    }

    /**
     * Builds one merge input per overlay holder, with its pixel position in video coordinates, its
     * start and end from its timeline position, its subtitle text, and an image path named by the
     * layout's absolute hash code.
     */
    private ArrayList<OverlayInput> buildSubtitleList(File srcDir) {
        HashMap<String, AssItemHolder> overlays = editSession.getAssEditPanel().getItemMap();
        ArrayList<OverlayInput> inputs = new ArrayList<>(overlays.size());
        for (String key : overlays.keySet()) {
            AssItemHolder holder = overlays.get(key);
            OverlayInput overlay = new OverlayInput();
            int[] xy = computePixelOffset(holder);
            Log.i("shark", "ass x=" + xy[0] + " | y=" + xy[1]);

            int[] timeFrame = computeTimeRange(holder);
            overlay.setX(xy[0]);
            overlay.setY(xy[1]);
            overlay.setStart(timeFrame[0]);
            overlay.setEnd(timeFrame[1]);
            overlay.setAssContent(holder.layout.getAssContent());
            overlay.setImagePath(new File(srcDir, Math.abs(holder.layout.hashCode()) + ".png").getAbsolutePath());
            inputs.add(overlay);
        }
        return inputs;
    }

    /**
     * If deleting the old output throws, a second cache name built from the path plus "1" is used
     * instead. The merge command text is written to a script file, which a ScriptTask then runs.
     */
    private void uploadVideo(File srcDir) {
        File videoFile = CacheFiles.getVideoCacheFile(context, videoPath);
        if (videoFile.exists()) {
            try {
                videoFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
                videoFile = CacheFiles.getVideoCacheFile(context, videoPath + "1");
            }
        }
        final String outputPath = videoFile.getAbsolutePath();
        MergeCommand.MergeCommandBuilder builder = new MergeCommand.MergeCommandBuilder();
        builder.setInputPath(videoPath);
        builder.setOutputPath(outputPath);
        builder.setOptions(getBitrateText(videoInfo));
        builder.setOverlays(buildSubtitleList(srcDir));
        builder.setFilter(editSession);

        final MergeCommand mergeCommand = builder.build();
        // The same command text is passed to pick the script file and to fill it, so each distinct
        // command gets its own script file.
        File file = CacheFiles.getScriptFile(context, mergeCommand.buildCommand());
        CacheFiles.writeText(file, mergeCommand.buildCommand());

        ScriptTask.ScriptTaskBuilder scriptTaskBuilder = new ScriptTask.ScriptTaskBuilder();
        scriptTaskBuilder.setScriptPath(file.getAbsolutePath());
        ScriptTask task = scriptTaskBuilder.build();
        task.setResultCallback(new Result.ResultCallback<String>() {
            @Override
            public void onResult(final String output) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // On success the upload bar moves to 33 and cover extraction starts from
                        // the merged file, not from the working video.
                        if (!new File(outputPath).exists() || output == null) {
                            removeFragment(uploadFragment);
                            Toaster.show(context, "视频上传出错，请重试");
                            editSession.onExit(-1);
                        } else {
                            uploadFragment.setProgress(33);
                            compressVideo(new File(outputPath));
                        }
                    }
                });
            }
        });
        task.setListener(new Task.ProgressListener() {
            @Override
            public void onProgress(int current) {
                // Merge progress fills 0–33 of the upload bar, scaled by the working video's
                // duration.
                if (current < videoInfo.duration) {
                    final int percent = (int) ((((float) current) / videoInfo.duration) * 33);
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            uploadFragment.setProgress(percent);
                        }
                    });
                }
            }
        });
        taskRunner.add(task);
    }

    /**
     * The upload fragment must be shown first, because the merge and cover callbacks call
     * uploadFragment without a null check.
     */
    public void beginUpload() {
        showProgressFragment("upload");
        prepareWorkDir();
    }

    /**
     * Extracts a cover image from the merged video into a fixed cover file, deleting any earlier
     * one first so the existence check after the task is meaningful.
     */
    private void compressVideo(final File videoFile) {
        final File coverFile = CacheFiles.getCoverFile(context);
        if (coverFile.exists()) {
            try {
                coverFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FrameTask task = new FrameTask.FrameTaskBuilder()
                .setInputPath(videoFile.getAbsolutePath())
                .setOutputPath(coverFile.getAbsolutePath())
                .build();
        task.setResultCallback(new Result.ResultCallback<VideoInfo>() {
            @Override
            public void onResult(final VideoInfo result) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (!coverFile.exists() || result == null) {
                            removeFragment(uploadFragment);
                            Toaster.show(context, "视频上传出错，请重试");
                            editSession.onExit(-1);
                        } else {
                            // Both the merged video and the cover exist at this point, so the
                            // session receives their paths plus the working video's metadata to
                            // start the upload, and the bar moves to 66.
                            uploadFragment.setProgress(66);
                            editSession.startUpload(videoFile.getAbsolutePath(), coverFile.getAbsolutePath(), videoInfo);
                        }
                    }
                });
            }
        });
        task.setListener(new Task.ProgressListener() {
            @Override
            public void onProgress(int current) {
                if (current < videoInfo.duration) {
                    // Cover extraction fills 33–66 of the upload bar; at 40% of the duration the
                    // value is 33 + 13 = 46.
                    final int percent = 33 + (int) ((((float) current) / videoInfo.duration) * 33);
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            uploadFragment.setProgress(percent);
                        }
                    });
                }
            }
        });
        taskRunner.add(task);
    }


    /**
     * Takes the overlay text view's offset from the video view's top-left corner in screen pixels
     * and scales it by the screen-to-video size ratio. For example, an x offset of 270 on a
     * 1080-wide screen with a 720-wide video gives 180.
     */
    private int[] computePixelOffset(AssItemHolder holder) {
        Rect globalVisibleRect = new Rect();
        holder.layout.getContentTx().getGlobalVisibleRect(globalVisibleRect);

        Rect videoVisibleRect = new Rect();
        editSession.getVideoTextureView().getGlobalVisibleRect(videoVisibleRect);

        float x = globalVisibleRect.left - videoVisibleRect.left;
        float y = globalVisibleRect.top - videoVisibleRect.top;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float xDpi = dm.xdpi;
        int mdpix = dm.densityDpi;
        float ydpi = dm.ydpi;
        int mdpiy = dm.densityDpi;

        x = (x / dm.widthPixels) * videoInfo.width;
        y = (y / dm.heightPixels) * videoInfo.height;


        return new int[]{
                Math.round(x),
                Math.round(y)
        };
    }

    /**
     * The overlay's left and right edges on the timeline view become a start and end, divided by
     * 1000 and rounded to whole units.
     */
    private int[] computeTimeRange(AssItemHolder holder) {
        float start = scaleToTimeline(holder.view.getX());
        float end = scaleToTimeline(holder.view.getX() + holder.view.getWidth());
        return new int[]{Math.round(start / 1000), Math.round(end / 1000)};
    }

    public int[] computeSegment(TimelineItem holder) {
        float start = scaleToTimeline(holder.view.getX());
        float end = scaleToTimeline(holder.view.getX() + holder.view.getWidth());
        return new int[]{Math.round(start / 1000), Math.round(end / 1000)};
    }

    /**
     * Converts a horizontal position into time proportionally: with getFrameIndex 600 and a
     * duration of 20000, a position of 150 gives 0.25 * 20000 = 5000.
     */
    private float scaleToTimeline(float distance) {
        float scale = distance / editSession.getFrameIndex();
        return scale * editSession.getVideoController().getDuration();
    }


    /**
     * Metadata is re-parsed before the path changes, so videoInfo and videoPath always describe
     * the same file after this call.
     */
    private void setVideoPath(String videoPath) {
        videoInfo = parseVideoInfo(videoPath);
        this.videoPath = videoPath;
    }


    /**
     * Nothing is done for a null fragment or a finishing activity. commitAllowingStateLoss lets
     * removal succeed even after the activity has saved its state, which callbacks arriving late
     * can hit.
     */
    private void removeFragment(final Fragment fragment) {

        if (fragment == null) {
            return;
        }
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    public void removeFragmentByTag(final String tag) {

        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(tag)) {
            removeFragment(fragmentManager.findFragmentByTag(tag));
        }
    }

    /**
     * Deletes only the files directly inside the video's thumbnail folder; the folder itself is
     * kept and an empty or missing folder returns early.
     */
    private void clearFrames(String videoPath) {
        String hashName = CacheFiles.hashName(videoPath);
        File folder = new File(CacheFiles.getThumbsDirPath(context), hashName);
        if (!folder.exists()) {
            return;
        }
        File[] files = folder.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Task callbacks may arrive off the main thread, so every fragment and toast call is routed
     * through the activity's UI thread.
     */
    private void runOnUi(Runnable runnable) {
        ((UgcEditActivity) context).runOnUiThread(runnable);
    }

    /**
     * The tag "transfer" creates a new progress fragment, and any other tag creates a new upload
     * fragment. The fragment replaces whatever occupies the container and keeps the tag, which
     * removeFragmentByTag and isUploading look up later.
     */
    private void showProgressFragment(String tag) {
        Fragment fragment;
        if ("transfer".equals(tag)) {
            progressFragment = new UGCProgressFragment();
            fragment = progressFragment;
        } else {
            uploadFragment = new UGCUploadFragment();
            fragment = uploadFragment;
        }


        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_fin_layout, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Lets callers outside this class push upload percentages; calls before the upload fragment
     * exists are ignored, and errors while updating are logged instead of thrown.
     */
    public void updateUploadProgress(int progressPercent) {
        try {
            if (uploadFragment != null) {
                uploadFragment.setProgress(progressPercent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports uploading whenever a fragment tagged "upload" is still attached, that is, from
     * beginUpload until that fragment is removed.
     */
    public boolean isUploading() {
        return fragmentManager.findFragmentByTag("upload") != null;
    }

}
