/*
 * Hosts the video editing screen, which moves between three modes held in editMode: subtitle
 * editing (0), mosaic editing (1) and a preview with publishing (2). onCreate checks the intent
 * path and the video's metadata, then scheduleStartup binds views, enters mode 0, and starts the
 * upload helper's transfer 100 ms later. Helper objects are created lazily and attached to this
 * activity as an EditSession. They call back into the getters, which hand out mosaic or subtitle
 * views depending on mosaicActive, so that flag must be set before helpers are reattached.
 * Teardown deletes the cached video and thumbnails, then stops the request queue.
 */
package uhuh.ugc.shark;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.eventbus.DismissEvent;
import com.lorvidor.lazymelon.param.UGCSuccessData;
import com.lorvidor.lazymelon.param.log.UgcBackMosaic;
import com.lorvidor.lazymelon.param.log.UgcEditPreBack;
import com.lorvidor.lazymelon.param.log.UgcEditPreview;
import com.lorvidor.lazymelon.param.log.UgcEditSub;
import com.lorvidor.lazymelon.param.log.UgcEditSubBack;
import com.lorvidor.lazymelon.param.log.UgcEditSubFinish;
import com.lorvidor.lazymelon.param.log.UgcFinishMosaic;
import com.lorvidor.lazymelon.param.log.UgcOpenMosaic;
import com.lorvidor.lazymelon.param.log.UgcSend;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.utilView.ConfirmPopup;
import com.lorvidor.lazymelon.utilView.UploadProgressDialog;
import com.zalretor.android.jarvis.R;

import java.io.File;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uhuh.ugc.shark.exec.model.VideoInfo;
import uhuh.ugc.shark.exec.RequestQueue;
import uhuh.ugc.shark.exec.RequestQueueFactory;
import uhuh.ugc.shark.view.AssItemLayout;
import uhuh.ugc.shark.view.AssLayout;
import uhuh.ugc.shark.view.HorizontalScrollViewExt;
import uhuh.ugc.shark.view.MosaicLayout;

/**
 * Acts as the EditSession for every helper it creates, so the helpers reach views, the video
 * controller and the request queue only through the overrides at the end of this class.
 */
public class UgcEditActivity extends BaseActivity implements EditSession {
    RelativeLayout controlLayout;
    private AssLayout assLayout;
    private TextureView videoTextureView;
    private MosaicLayout mosaicLayout;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView currentTimeMosaicView;
    private TextView totalTimeMosaicView;
    private HorizontalScrollViewExt frameScrollView;
	private HorizontalScrollViewExt mosaicFrameScrollView;
    private RelativeLayout assSliderContainer;
	private RelativeLayout mosaicSliderContainer;
    private ImageView playButton;
	private ImageView mosaicPlayButton;
    private LinearLayout frameContainer;
	private LinearLayout mosaicFrameContainer;
	private RelativeLayout mosaicSelectContainer;
	private RelativeLayout frameSelectContainer;
	private RelativeLayout bottomAssContainer;
    private UgcVideoController videoController;
    private ThumbnailStrip frameSliderHelper;
    private AssEditPanel assEditPanel;
    private UploadManager publishHelper;
    private UgcVideoProcessor uploadHelper;
    private int screenWidth;
    private int screenHeight;
    private int thumbWidth;
    private int thumbHeight;
    private String videoPath;
    private int categoryId;
    RelativeLayout titleLayout;
    TextView leftTitleView;
    TextView titleView;
    TextView rightTitleView;
    ImageView backButton;
    /**
     * Chooses which set of timeline views the getters return: the mosaic set when true, the
     * subtitle set when false; it is also set from mosaicLayout.hasMosaic() when publishing
     * starts.
     */
    private boolean mosaicActive =false;
	RelativeLayout mosaicControlLayout;
	ImageView closeMosaicButton;
	ImageView openPublishEditButton;
	TextView publishSendButton;
	RelativeLayout publishEditorLayout;

	UploadProgressDialog confirmDialog;

    ConfirmPopup alertDialog;
    /**
     * Current mode: 0 subtitles, 1 mosaic, 2 preview; it is written by setEditMode after the title
     * bar and control visibility have already been switched.
     */
    int editMode = 0;
    /**
     * Becomes true the first time mosaic mode is entered, so the thumbnail strip is reloaded only
     * on that first entry.
     */
    boolean mosaicPrepared = false;

    /**
     * Left margin of the timeline scroll view, read in findViews and subtracted in
     * initLeftRightMargin to centre the frame strip.
     */
    private int frameLeftMargin = 0;

    private RequestQueue videoEditor;

    private VideoInfo videoInfo;

    /**
     * Written only through setUploadErrorCode; nothing in this class reads it back.
     */
    private int uploadErrorCode = -1;
    /**
     * Holds the description argument of startUpload and is passed on as the "cover_path" extra
     * when publishing succeeds.
     */
    private String coverPath;
    private boolean sureActive = false;

    /**
     * Looks up a vendor notch utility class by reflection and calls its static hasNotchInScreen; a
     * missing class or method, or any failure during the call, is logged, and the method returns
     * false because the finally block returns result unchanged.
     */
    public static boolean isNotchScreen (Context ctx){
        boolean result = false;
        Class HwNotchSizeUtil;
        try {
            HwNotchSizeUtil = ctx.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // invoke receives the Class object as its receiver, which is ignored for a static
            // method; the result is unboxed to a boolean.
            result =(boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e){
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException  e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            return result;
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters first, so no DismissEvent is delivered while the helpers below are being
        // torn down.
        EventBus.getDefault().unregister(this);
        if (assEditPanel != null) {
            assEditPanel.clear();
        }
        // Deletes the cached video and thumbnails; any exception is caught inside, so stopping the
        // queue below still runs even when onCreate finished early with no valid path.
        releaseResources();
        if (videoEditor != null) {
            videoEditor.stop();
        }
        super.onDestroy();
    }


    /**
     * True when the intent carried no "video_raw_info" extra; it is only exposed through
     * isRawInfoAbsent.
     */
    private boolean rawInfoAbsent = false;
    public boolean isRawInfoAbsent() {
        return rawInfoAbsent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, which the Android window API requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Notch devices get a separate layout; both layouts must define the same view ids, because
        // findViews looks them up without checking which one was inflated.
        if (isNotchScreen(this)) {
            setContentView(R.layout.activity_fin_notch);
            setContentView(R.layout.activity_fin_notch);
        } else {
            setContentView(R.layout.activity_fin);
        }

        // Registered before the early finish() calls below; this is balanced by the unregister in
        // onDestroy, which runs in either case.
        EventBus.getDefault().register(this);

        if (getIntent().getStringExtra("video_raw_info")==null) {
            rawInfoAbsent = true;
        } else {
            rawInfoAbsent = false;
        }
        // An empty or missing path ends the activity at once, before any directory, queue or view
        // setup.
        videoPath = getIntent().getStringExtra("ugc_video_path");
        categoryId = getIntent().getIntExtra("category_id",0);
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }
        Log.i("ugc","videoPath = "+videoPath);

        createThumbsDir();
        createVideoDir();
        initScreenSize();

        // The queue is started before validation; if validation fails, finish() leads to
        // onDestroy, which stops it.
        videoEditor = RequestQueueFactory.createQueue(this);

        videoEditor.start();

        // validateVideo also fills videoInfo and swaps its dimensions for rotated clips, so
        // videoInfo is ready before any helper is created.
        if (!validateVideo()) {
            finish();
            return;
        }
        scheduleStartup();

        EventLogger.getInstance().log(new UgcEditSub());
    }

    /**
     * Only binds the views; the refresh flag is not consulted.
     */
    private void setupViews(boolean refresh) {
        findViews();
    }

    /**
     * Looks up every view and ends with setEditMode(0), which creates the video controller,
     * thumbnail strip, publish and upload helpers; setEditMode(1) and setEditMode(2) rely on them
     * already existing.
     */
    private void findViews() {
        assLayout = (AssLayout)findViewById(R.id.ugc_edit_ass_layout);
        mosaicLayout = (MosaicLayout) findViewById(R.id.ugc_edit_mosaic_layout);
        currentTimeView = (TextView)findViewById(R.id.ugc_edit_controll_current_time);
        currentTimeMosaicView = (TextView)findViewById(R.id.ugc_edit_controll_current_time_mosaic);
        totalTimeView = (TextView)findViewById(R.id.ugc_edit_controll_total_time);
        totalTimeMosaicView = (TextView)findViewById(R.id.ugc_edit_controll_total_time_mosaic);
        frameScrollView = (HorizontalScrollViewExt)findViewById(R.id.ugc_edit_controll_frame_layout);
		mosaicFrameScrollView = (HorizontalScrollViewExt)findViewById(R.id.ugc_edit_controll_frame_layout_mosaic);
		publishEditorLayout =(RelativeLayout) findViewById(R.id.rl_publish_editor);
        publishSendButton = findViewById(R.id.ugc_publish_send);
        closeMosaicButton = findViewById(R.id.iv_close_mosaic);
        openPublishEditButton = findViewById(R.id.iv_open_publish_edit);
        mosaicControlLayout = findViewById(R.id.ugc_mosaic_edit_controll_layout);
        controlLayout = (RelativeLayout) findViewById(R.id.ugc_edit_controll_layout);
        titleLayout = findViewById(R.id.ugc_edit_title_layout);
        titleLayout.bringToFront();
        leftTitleView = findViewById(R.id.ugc_edit_left_title);
        titleView = findViewById(R.id.ugc_edit_title);
        rightTitleView = findViewById(R.id.ugc_edit_right_title);
        backButton = findViewById(R.id.ugc_edit_back);
        // Reads the main strip's left margin first; the mosaic strip's margin, read next, replaces
        // it whenever that view has layout params.
        RelativeLayout.LayoutParams fsLayoutParams = (RelativeLayout.LayoutParams) frameScrollView.getLayoutParams();
        if (fsLayoutParams != null) {
            frameLeftMargin = fsLayoutParams .leftMargin;
        }
        RelativeLayout.LayoutParams mfsLayoutParams = (RelativeLayout.LayoutParams) mosaicFrameScrollView.getLayoutParams();
        if (mfsLayoutParams != null) {
            frameLeftMargin = mfsLayoutParams .leftMargin;
         }
        videoTextureView = (TextureView)findViewById(R.id.ugc_texture_view);
        assSliderContainer = (RelativeLayout)findViewById(R.id.ugc_edit_ass_frame_slider_container);
        mosaicSliderContainer = (RelativeLayout)findViewById(R.id.ugc_edit_ass_frame_slider_container_mosaic);
        playButton = (ImageView)findViewById(R.id.ugc_edit_controll_play_btn);
		mosaicPlayButton = (ImageView) findViewById(R.id.ugc_edit_controll_play_btn_mosaic);
		mosaicFrameContainer = (LinearLayout)findViewById(R.id.ugc_edit_controll_frame_container_mosaic);
		frameContainer = (LinearLayout)findViewById(R.id.ugc_edit_controll_frame_container);
		mosaicSelectContainer = (RelativeLayout)findViewById(R.id.ugc_edit_controll_frame_select_container_mosaic);
		frameSelectContainer = (RelativeLayout)findViewById(R.id.ugc_edit_controll_frame_select_container);
		bottomAssContainer = (RelativeLayout)findViewById(R.id.ugc_fin_bottom_edit_ass_container);
        // The stub view under the subtitle edit bar receives bottom padding equal to the keyboard
        // height, so the bar stays above the keyboard.
        bindKeyboardPadding(getWindow().getDecorView(), findViewById(R.id.ugc_fin_bottom_edit_ass_container_stub));
        setEditMode(0);
    }

    /**
     * 监听键盘弹出高度，并进行设置。
     *
     * @param mainView  根布局
     * @param paddingView  预留给键盘的View
     */
    protected void bindKeyboardPadding(final View mainView, final View paddingView) {
        // Runs on every layout pass of the root view, so it sees the keyboard both opening and
        // closing.
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mainView.getWindowVisibleDisplayFrame(r);

                Context context = mainView.getContext();
                int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

                // Measures how much of the display the visible window frame leaves out at the
                // bottom; for example, a display 1920 px tall with a visible bottom of 1120 gives
                // 800 px of padding.
                int heightDifference = screenHeight - r.bottom;

                int left = paddingView.getPaddingLeft();
                int right = paddingView.getPaddingRight();
                int top = paddingView.getPaddingTop();
                if (heightDifference != 0) {
                    // Padding is set only when it differs, because setPadding requests another
                    // layout, which would fire this listener again.
                    if (paddingView.getPaddingBottom() != heightDifference) {
                        paddingView.setPadding(left, top, right, heightDifference);
                    }
                } else {//还原
                    if (paddingView.getPaddingBottom() != 0) {
                        paddingView.setPadding(left, top, right, 0);
                    }
                }
            }
        });
    }


    /**
     * Order matters: setupViews reaches setEditMode(0), which creates uploadHelper and calls
     * process on it, so startTransfer in the delayed runnable finds the helper non-null.
     */
    private void scheduleStartup() {
        setupViews(true);
        Handler handlerThree=new Handler();
        handlerThree.postDelayed(new Runnable(){
            public void run() {
                uploadHelper.startTransfer();
            }
        }, 100);
    }

    /**
     * Reads width, height, duration, bitrate and rotation from the file into a new VideoInfo; a
     * key that comes back empty is skipped, and a parse or source failure is printed, leaving the
     * remaining fields untouched.
     */
    private void loadVideoMetadata() {
        File target = new File(videoPath);
        videoInfo = new VideoInfo();
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try{
            metadataRetriever.setDataSource(target.getAbsolutePath());
            String outWidth = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String outHeight = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String bitDepth = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            String rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(outWidth)) {
                videoInfo.width = Integer.parseInt(outWidth);
            }
            if (!TextUtils.isEmpty(outHeight)) {
                videoInfo.height = Integer.parseInt(outHeight);
            }
            if (!TextUtils.isEmpty(duration)) {
                videoInfo.duration = Long.parseLong(duration);
            }
            if (!TextUtils.isEmpty(bitDepth)) {
                videoInfo.bitrate = Integer.parseInt(bitDepth);
            }
            if (!TextUtils.isEmpty(rotation)) {
                videoInfo.rotation = Integer.parseInt(rotation);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // The retriever is released in finally so its native resources are freed even when
            // setDataSource throws.
            try { metadataRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Rejects clips outside the allowed length or over the configured size, showing a toast for
     * each; it returns true only after both checks pass.
     */
    private boolean validateVideo() {
        loadVideoMetadata();
        File target = new File(videoPath);
        // Milliseconds are truncated to whole seconds, so 1999 ms becomes 1 and is rejected, 60999
        // ms becomes 60 and passes, and 61000 ms becomes 61 and is rejected.
        int duration = (int)(videoInfo.duration/1000);
        if (duration < 2  || duration > 60) {
            Toaster.show(this, ClientConfig.getVideoTooLongForEdit(this));
            return false;
        }
        // The size is compared in units of 1000 bytes against ClientConfig.getVideoSize.
        long fileLen = target.length()/1000;
        if (fileLen > ClientConfig.getVideoSize(this)) {
            Toaster.show(this, ClientConfig.getVideoTooLargeForEdit(this));
            return false;
        }
        // For a 90 or 270 degree rotation, width and height are swapped without a temporary: with
        // 1280x720, width becomes 2000, height becomes 2000-720=1280, then width becomes
        // 2000-1280=720.
        if (videoInfo.rotation % 180 != 0) {
            videoInfo.width = videoInfo.width + videoInfo.height;
            videoInfo.height = videoInfo.width - videoInfo.height;
            videoInfo.width = videoInfo.width - videoInfo.height;
        }
        return true;
    }

    /**
     *
     * @param mode 0 ass模式，1，mosaic模式,2 预览模式
     */
    private void updateTitleBar(int mode) {
        // Modes 0 and 1 show the OK button on a translucent title bar; mode 2 hides it, clears all
        // three labels, uses the camera back icon and makes the bar transparent.
        switch (mode) {
            case 0:
                leftTitleView.setText("拍摄");
                titleView.setText("添加字幕");
                rightTitleView.setText("发布");
                backButton.setImageResource(R.drawable.ugc_fin_edit_icon_back);
                findViewById(R.id.ugc_edit_title_right_achor).setVisibility(View.VISIBLE);
                findViewById(R.id.ugc_edit_title_left_achor).setVisibility(View.VISIBLE);
                findViewById(R.id.ugc_edit_ok).setVisibility(View.VISIBLE);
                findViewById(R.id.ugc_edit_title_layout).setBackgroundColor(getResources().getColor(R.color.black_70_percent));
                break;
            case 1:
                leftTitleView.setText("");
                titleView.setText("马赛克");
                rightTitleView.setText("");
                findViewById(R.id.ugc_edit_title_right_achor).setVisibility(View.INVISIBLE);
                findViewById(R.id.ugc_edit_title_left_achor).setVisibility(View.INVISIBLE);
                backButton.setImageResource(R.drawable.ugc_fin_edit_icon_back);
                findViewById(R.id.ugc_edit_ok).setVisibility(View.VISIBLE);
                findViewById(R.id.ugc_edit_title_layout).setBackgroundColor(getResources().getColor(R.color.black_70_percent));
                break;
            case 2:
                titleLayout.setVisibility(View.VISIBLE);
                leftTitleView.setText("");
                titleView.setText("");
                rightTitleView.setText("");
                backButton.setImageResource(R.drawable.camera_icon_back);
                findViewById(R.id.ugc_edit_title_right_achor).setVisibility(View.INVISIBLE);
                findViewById(R.id.ugc_edit_title_left_achor).setVisibility(View.INVISIBLE);
                findViewById(R.id.ugc_edit_ok).setVisibility(View.GONE);
                findViewById(R.id.ugc_edit_title_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                break;
        }
    }

    /**
     * The controller is built once for videoPath and reattached on each call, so any later mode
     * switch rebinds it to whichever views the getters return at that moment.
     */
    private void initVideoController(boolean play) {
        if (videoController == null) {
            videoController = new UgcVideoController(this, videoPath);
        }
        videoController.attach(this);
    }

    private void initSliderHelper() {
        if (frameSliderHelper == null) {
            frameSliderHelper = new ThumbnailStrip(this);
        }
        frameSliderHelper.attach(this);
    }

    private void initAssEditHelper() {
        if (assEditPanel == null) {
            assEditPanel = new AssEditPanel(this);
        }
        assEditPanel.bindEditor(this);
    }

    /**
     * attach gives the mosaic layout this session; enterMosaicMode calls it after mosaicActive is
     * set, so the layout sees mosaic mode as active.
     */
    private void showMosaicLayout() {
        mosaicLayout.setVisibility(View.VISIBLE);
        mosaicLayout.attach(this);
    }

    private void initPublishHelper() {
        if (publishHelper == null) {
            publishHelper = new UploadManager(this);
        }
        publishHelper.setEditor(this);
    }
    /**
     * process runs on every mode switch that reaches refreshEditors, not only when the helper is
     * first created.
     */
    private void initUploadHelper() {
        if (uploadHelper == null) {
            uploadHelper = new UgcVideoProcessor(this);
        }
        uploadHelper.process(this);

    }
    private void createThumbsDir() {
        File cacheDir = new File(getExternalCacheDir(), "thumbs");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
    /**
     * The name is derived from the path's hash, so the same path always maps to the same file,
     * which lets releaseResources find and delete it.
     */
    private File getVideoCacheFile() {
        File cacheDir = new File(getExternalCacheDir(), "video");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String fileName = "shark_"+Math.abs(videoPath.hashCode()) + ".mp4";
        File targetFile = new File(cacheDir, fileName);
        Log.i("ugc","cache file = " + targetFile.getAbsolutePath());
        return targetFile;
    }
    private void createVideoDir() {
        File cacheDir = new File(getExternalCacheDir(), "video");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Caches the display size once at creation; later margin code calls getScreenWidth again
     * rather than using this field.
     */
    private void initScreenSize() {
        screenWidth = getScreenWidth();
        screenHeight = getScreenHeight();
        thumbWidth = 96;
        thumbHeight = 54;
    }
    public int getScreenWidth() {
        return ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public int getScreenHeight() {
        return ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    private String getThumbsDir() {
        return new File(getExternalCacheDir(), "thumbs").getAbsolutePath();
    }
    /**
     * These click handlers forward straight to helpers created in setEditMode(0); they are safe to
     * reach only after findViews has run.
     */
    public void onPlayVideoClick(View view) {
        videoController.onPlayVideoClick(view);
    }
    public void onAssClick(View view) {
        assEditPanel.onAssClick(view);
    }

    public void onEditTextClick(View view) {
        assEditPanel.onEditTextClick(view);
    }

    /**
     * Deletes the files inside the thumbnail subfolder named by CacheFiles.hashName(videoPath) but
     * leaves the folder itself; a missing folder or a null listing means nothing is done.
     */
    private void deleteThumbs(String videoPath) {
        String fileName = CacheFiles.hashName(videoPath);
        File thumbsDir = new File(getThumbsDir(), fileName);
        if (!thumbsDir.exists()) {
            return;
        }
        File[] dirs = thumbsDir.listFiles();
        if (dirs != null && dirs.length > 0) {
            for (File file : dirs) {
                file.delete();
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Mode 0 pauses playback and re-enters subtitle mode, with a null check because it is the
     * first switch made; mode 1 hides subtitles and enters mosaic mode; mode 2 dismisses the
     * subtitle edit bar and plays from position 0 for preview.
     */
    public void setEditMode(int mode) {
        updateTitleBar(mode);
        updateControlVisibility(mode);
        editMode = mode;
        switch (mode) {
            case 0:
                assLayout.setEnableDrag(true);
                mosaicLayout.setEditorType(false);
                assLayout.setVisibility(View.VISIBLE);
                enterAssMode();
                if (videoController != null) {
                    videoController.pause();
                }
                break;
            case 1:
                assLayout.setEnableDrag(false);
                assLayout.setVisibility(View.INVISIBLE);
                videoController.pause();
                mosaicLayout.setEditorType(true);
                enterMosaicMode();
                break;
            case 2:
                assLayout.setEnableDrag(false);
                assEditPanel.dismissEditBar();
                assLayout.setVisibility(View.VISIBLE);
                mosaicLayout.setEditorType(false);
                videoController.seekTo(0);
                videoController.play();
                break;
        }
    }

    /**
     * Mode 0 does not reset the mosaic control layout or the close and open buttons; entering mode
     * 1 or 2 sets those explicitly.
     */
    public void updateControlVisibility(int mode) {
        switch (mode) {
            case 0:
                publishEditorLayout.setVisibility(View.GONE);
                publishSendButton.setVisibility(View.GONE);
                mosaicLayout.setVisibility(View.INVISIBLE);
                controlLayout.setVisibility(View.VISIBLE);
                assLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                publishEditorLayout.setVisibility(View.GONE);
                publishSendButton.setVisibility(View.GONE);
                controlLayout.setVisibility(View.INVISIBLE);
                mosaicLayout.setVisibility(View.VISIBLE);
                mosaicControlLayout.setVisibility(View.VISIBLE);
                closeMosaicButton.setVisibility(View.VISIBLE);
                openPublishEditButton.setVisibility(View.GONE);
                break;
            case 2:
                controlLayout.setVisibility(View.INVISIBLE);
                mosaicControlLayout.setVisibility(View.GONE);
                publishEditorLayout.setVisibility(View.VISIBLE);
                closeMosaicButton.setVisibility(View.GONE);
                openPublishEditButton.setVisibility(View.GONE);
                publishSendButton.setVisibility(View.VISIBLE);
                publishSendButton.bringToFront();
                break;
        }
    }


    /**
     * Routes every button in the mosaic, title and publish areas by view id; the OK button's
     * meaning depends on editMode.
     */
    public void onPublishClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_mosaic:
                mosaicLayout.addMosaic();
                // The new mosaic view may be stacked above the title bar, so the title is raised
                // again.
                titleLayout.bringToFront();
                break;
            // Collapses the mosaic controls and the title bar to leave the video clear, showing
            // only the button that reopens them below.
            case R.id.iv_close_mosaic:
                mosaicControlLayout.setVisibility(View.GONE);
                closeMosaicButton.setVisibility(View.GONE);
                openPublishEditButton.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_open_publish_edit:
                mosaicControlLayout.bringToFront();
                mosaicControlLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                titleLayout.bringToFront();
                closeMosaicButton.setVisibility(View.VISIBLE);
                openPublishEditButton.setVisibility(View.GONE);
                break;
            case R.id.iv_publish_mosaic:
                setEditMode(1);
                EventLogger.getInstance().log(new UgcOpenMosaic());
                break;
            case R.id.ugc_edit_back:
                handleBack();
                break;
            case R.id.ugc_edit_ok:
                // In subtitle mode OK moves to preview; in mosaic mode the mosaics are committed
                // first and then preview is shown; in preview mode OK behaves like back.
                switch (editMode) {
                    case 0:
                        // The returned map is not used here.
                        assEditPanel.getItemMap();
                        setEditMode(2);
                        EventLogger.getInstance().log(new UgcEditSubFinish());
                        EventLogger.getInstance().log(new UgcEditPreview());
                        break;
                    case 1:
                        mosaicLayout.commit();
                        setEditMode(2);
                        EventLogger.getInstance().log(new UgcFinishMosaic());
                        break;
                    case 2:
                        if (uploadHelper.isUploading()) {
                            showExitDialog("上传进度不会保存哟~","确认返回？");
                        } else {
                            setEditMode(0);
                        }
                        EventLogger.getInstance().log(new UgcEditPreBack());
                        break;
                }
                break;
        }
    }

    /**
     * Back navigation for the current edit mode, asking for confirmation where needed.
     */
    private void handleBack() {
        // Mode 0 first lets the subtitle edit bar consume the back press, and asks to confirm
        // leaving only when no bar was open. Mode 1 asks before dropping the mosaics and returning
        // to preview. Mode 2 asks only while an upload is running, otherwise it goes back to
        // subtitle mode.
        switch (editMode) {
            case 0:
                if(assEditPanel.dismissEditBar()){
                    return;
                }
                showExitDialog("退出正在编辑的视频", "确认返回?");
                EventLogger.getInstance().log(new UgcEditSubBack());
                break;
            case 1:
                showDiscardDialog("返回发布预览界面，马赛克不再保存", "确认返回");
                EventLogger.getInstance().log(new UgcBackMosaic());
                break;
            case 2:
                if (uploadHelper.isUploading()) {
                    showExitDialog("上传进度不会保存哟~","确认返回？");
                } else {
                    setEditMode(0);
                }
                EventLogger.getInstance().log(new UgcEditPreBack());
                break;
        }
    }

    /**
     * mosaicActive is set before the helpers are reattached, so the getters they call return the
     * mosaic timeline, play button and time views.
     */
    private void enterMosaicMode() {
        mosaicActive = true;
        refreshEditors(true);
        // The total time is set before showMosaicLayout, using the controller that setEditMode(0)
        // created earlier.
        totalTimeMosaicView.setText(CacheFiles.formatTime(videoController.getDuration()));
        showMosaicLayout();
        if (!mosaicPrepared) {
            frameSliderHelper.reload();
        }
        mosaicPrepared = true;
    }

    /**
     * Clearing the flag before refreshEditors makes the reattached helpers bind to the subtitle
     * timeline views again.
     */
    private void enterAssMode() {
        if (mosaicActive) {
            mosaicActive = false;
        }
        refreshEditors(true);
        initAssEditHelper();
    }

    /**
     * Each init call creates its helper on first use and otherwise only reattaches it to this
     * session.
     */
    private void refreshEditors(boolean clear) {
        initVideoController(clear);
        initSliderHelper();
        initPublishHelper();
        initUploadHelper();
    }

    @Override
    public void startUpload(String title, String description, VideoInfo videoInfo) {
        coverPath = description;
        publishHelper.upload(title, description, videoInfo, categoryId);
    }

    @Override
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * The mosaic flag is updated from the layout before beginUpload, so processing sees
     * isMosaicMode() as true only when mosaics exist.
     */
    public void onPublish(View view) {
        assEditPanel.getItemMap().size();
        boolean mosaic = mosaicLayout.hasMosaic();
        mosaicActive =mosaic;
        uploadHelper.beginUpload();
        EventLogger.getInstance().log(new UgcSend(categoryId));
    }

    /**
     * Called from both onDestroy and onPublishSuccess; a file that is already gone is skipped, and
     * any exception while deleting is caught so the controller is still released.
     */
    public void releaseResources() {
        try {
            File cache = getVideoCacheFile();
            if (cache.exists()) {
                cache.delete();
            }
            deleteThumbs(videoPath);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (videoController != null) {
            videoController.release();
        }
    }

    @Override
    public void onPublishSuccess(UGCSuccessData ugcSuccessData) {
        releaseResources();
        Intent intent = new Intent(this, UgcSuccessActivity.class);
        intent.putExtra("cover_path", coverPath);
        intent.putExtra("categoryId", categoryId);
        if (ugcSuccessData != null) {
            intent.putExtra("ugc_data", ugcSuccessData);
        }
        startActivity(intent);
        EventBus.getDefault().post(new DismissEvent());
        UgcEditActivity.this.finish();
    }

    @Override
    public void setUploadErrorCode(int errorCode) {
        uploadErrorCode = errorCode;
    }

    @Override
    public String getVideoPath() {
        return videoPath;
    }
    @Override
    public RequestQueue getVideoEditor() {
        return videoEditor;
    }

    @Override
    public void onExit(int exitNumber) {
        UgcEditActivity.this.finish();
    }

    /**
     * Stores the flag and swaps the OK button's image to the confirm icon.
     */
    @Override
    public void setSureActive(boolean sureActive) {
        this.sureActive = sureActive;
        ImageView okButton = (ImageView) findViewById(R.id.ugc_edit_ok);
        okButton.setImageResource(R.drawable.ugc_fin_edit_icon_sure);
    }

    @Override
    protected void onPause() {
        // The keep-screen-on flag is held only while the activity is in the foreground; onResume
        // adds it back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (videoController != null) {
            videoController.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Preview resumes playback; the editing modes instead seek one step past the current
        // position, and only when that position is non-negative.
        if (editMode == 2) {
            if (videoController != null) {
                videoController.play();
            }
        } else {
            if (videoController != null) {
                int position = videoController.getCurrentPosition();
                if (position >= 0) {
                    videoController.seekTo(position + 1);
                }
            }
        }
        super.onResume();
    }

    /**
     * Replaces any open popup so only one shows at a time; confirming clears the mosaics and
     * switches to preview.
     */
    public void showDiscardDialog(String tv_title, String btn_title) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = new ConfirmPopup(this);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setTitle(tv_title);
        alertDialog.setConfirmText(btn_title);
        alertDialog.setOnDiscussionDeleteListener(new ConfirmPopup.DiscussionDeleteListener() {
            @Override
            public void onConfirm() {
                // Activity.runOnUiThread runs at once when already on the UI thread, so in that
                // case the mosaics are cleared before setEditMode(2) runs.
                UgcEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mosaicLayout.clear();
                    }
                });
                setEditMode(2);
            }

        });
        // Showing a popup on a finishing activity's window is skipped.
        if (!UgcEditActivity.this.isFinishing()) {
            alertDialog.show(UgcEditActivity.this.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }
    /**
     * Confirming while an upload is running cancels the publish and returns to paused subtitle
     * mode; confirming otherwise closes the progress dialog if one exists and finishes the
     * activity.
     */
    public void showExitDialog(String tv_title, String btn_title) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = new ConfirmPopup(this);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setTitle(tv_title);
        alertDialog.setConfirmText(btn_title);
        alertDialog.setOnDiscussionDeleteListener(new ConfirmPopup.DiscussionDeleteListener() {
            @Override
            public void onConfirm() {
                if (uploadHelper.isUploading()) {
                    publishHelper.cancel();
                    setEditMode(0);
                    videoController.pause();
                } else {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    finish();
                }

            }

        });
        if (!UgcEditActivity.this.isFinishing()) {
            alertDialog.show(UgcEditActivity.this.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    @Override
    public boolean isMosaicMode() {
        return mosaicActive;
    }

    @Override
    public void onTimelineScaled(float scale) {
        if (mosaicLayout != null) {
            mosaicLayout.setTimelineScale(scale);
        }
    }

    /**
     * Exports with true when the joined subtitle text is empty and with false otherwise; it
     * returns null before the layout has been bound.
     */
    @Override
    public String exportMosaic() {
        if (mosaicLayout != null) {
            if (TextUtils.isEmpty(getAssEditPanel().joinAssContents())) {
                return mosaicLayout.export(true);
            } else {
                return mosaicLayout.export(false);
            }
        }
        return null;
    }

    @Override
    public RelativeLayout getMosaicControlLayout() {
        return mosaicControlLayout;
    }

    @Override
    public int getEditMode() {
        return editMode;
    }

    /**
     * Delivered on the main thread for any DismissEvent posted on the default bus, including the
     * one this activity posts on publish success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DismissEvent dismissEvent) {
        UgcEditActivity.this.finish();
    }

    @Override
    public InputMethodManager getInputMethodManager() {
        return mInputMethodManager;
    }

    @Override
    public RelativeLayout getBottomAssContainer() {
        return bottomAssContainer;
    }

    /**
     * This getter and the following ones return the mosaic or the subtitle variant of a timeline
     * view depending on mosaicActive, so helpers attached in either mode pick the matching views.
     */
    @Override
    public RelativeLayout getSelectContainer() {
        if (isMosaicMode()) {
            return mosaicSelectContainer;
        } else {
            return frameSelectContainer;
        }
    }

    @Override
    public RelativeLayout getSliderContainer() {
        if (isMosaicMode()) {
            return mosaicSliderContainer;
        } else {
            return assSliderContainer;
        }
    }

    @Override
    public LinearLayout getFrameContainer() {
        if (isMosaicMode()) {
            return mosaicFrameContainer;
        } else {
            return frameContainer;
        }
    }

    @Override
    public HorizontalScrollViewExt getScrollView() {
        if (mosaicActive) {
            return mosaicFrameScrollView;
        } else {
            return frameScrollView;
        }
    }
    @Override
    public AssLayout getAssLayout(){
    	return assLayout;
    }

    /**
     * Places the frame strip so that it starts and ends at the screen's centre; with a 1080 px
     * screen and a 30 px scroll view margin, left becomes 510 and right 540.
     */
    @Override
    public void initLeftRightMargin(View frameContainer) {
        RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) frameContainer .getLayoutParams();
        // A view without params gets new match-parent and wrap-content params before the margins
        // are set.
        if (leftLayoutParams == null) {
            leftLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameContainer.setLayoutParams(leftLayoutParams);
        }
        leftLayoutParams.leftMargin = getScreenWidth()/2 -frameLeftMargin;
        leftLayoutParams.rightMargin = getScreenWidth()/2;
    }

    /**
     * Returns the thumbnail strip's total width.
     */
    @Override
    public int getFrameIndex() {
        return frameSliderHelper.getTotalWidth();
    }

    @Override
    public TextView getTotalTimeView() {
        if (mosaicActive) {
            return totalTimeMosaicView;
        } else {
            return totalTimeView;
        }
    }

    @Override
    public TextView getCurrentTimeView() {
        if (mosaicActive) {
            return currentTimeMosaicView;
        } else {
            return currentTimeView;
        }
    }

    @Override
    public TextureView getVideoTextureView() {
        return videoTextureView;
    }

    @Override
    public ImageView getPlayButton() {
        if (mosaicActive) {
            return mosaicPlayButton;
        } else {
            return playButton;
        }
    }

    @Override
    public ThumbnailStrip getFrameSliderHelper() {
        return frameSliderHelper;
    }

    @Override
    public UgcVideoController getVideoController() {
        return videoController;
    }

    @Override
    public AssEditPanel getAssEditPanel() {
        return assEditPanel;
    }

    @Override
    public UgcVideoProcessor getUploadHelper() {
        return uploadHelper;
    }

    /**
     * Selecting an item passes it to the panel's removeItem.
     */
    @Override
    public void onAssItemSelected(AssItemLayout itemLayout) {
        assEditPanel.removeItem(itemLayout);
    }

    /**
     * True only while editMode is 2.
     */
    @Override
    public boolean isPreviewMode() {
        return editMode == 2;
    }
}
