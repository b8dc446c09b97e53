/*
 * Lets the user pick a local video from a four-column grid and open it in an editor, or tap a
 * leading camera cell to record instead. onCreate runs a chain of resource setup calls, builds the
 * screen and fills the grid only when storage read permission is already held. The grid adapter
 * reports taps through weakHandler, and handleWeakMessage turns them into preview playback,
 * deselection or the camera flow. Drags on the preview or on the list resize the preview between
 * minHeight and maxHeight, with baseHeight shared as the height a drag starts from. The next
 * button checks the selected entry, then hands its path to a module launcher intent or to the
 * local UgcEditActivity.
 */
package com.lorvidor.lazymelon;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvidor.lazymelon.adapter.RecyclerViewGridAdapter;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.eventbus.DismissEvent;
import com.lorvidor.lazymelon.eventbus.TickEvent;
import com.lorvidor.lazymelon.fragment.UGCFootFragment;
import com.lorvidor.lazymelon.param.VideoEntity;
import com.lorvidor.lazymelon.param.log.SeeleModuleLaunch;
import com.lorvidor.lazymelon.param.log.UgcEnter;
import com.lorvidor.lazymelon.param.log.UgcQuickRecord;
import com.lorvidor.lazymelon.seele.SeeleLauncher;
import com.lorvidor.lazymelon.seele.SeeleUtil;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.PermissionUtil;
import com.lorvidor.lazymelon.util.VideoThumbnailHelper;
import com.lorvidor.lazymelon.util.SessionManager;
import com.lorvidor.lazymelon.util.CategoryManager;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.UriPathUtils;
import com.lorvidor.lazymelon.utilView.BorderRelativeLayout;
import com.lorvidor.uhplayer.IjkVideoView;
import com.rightpaddle.other.util.Logger2;
import com.rightpaddle.yhtool.ugcsource.other.data.DataManager;
import com.rightpaddle.yhtool.ugcsource.other.init.InitManager;
import com.rightpaddle.yhtool.ugcsource.other.resource.ResourceCache;
import com.rightpaddle.yhtool.ugcsource.other.resource.ResourceLoader;
import com.rightpaddle.yhtool.ugcsource.other.resource.ResourceManager;
import com.rightpaddle.yhtool.ugcsource.other.resource.ResourceRegistry;
import com.rightpaddle.yhtool.ugcsource.other.mainapp.MainAppManager;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.util.AndroidUtil;
import uhuh.ugc.shark.UgcEditActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered under this route path so the ARouter router can open the activity by path.
 */
@Route(path = "/act/ugcHost")
public class UGCHostActivity extends BaseActivity implements WeakHandler.WeakMessageListener {
  private RecyclerView recyclerView;
  private TextView nextButton;
  private ImageView backButton;
  private BorderRelativeLayout largeVideoLayout;

  /**
   * Screen y of the preview's top edge; 0 means not yet measured, and recyclerTouchListener
   * measures it on its first move in that case.
   */
  private int largeVideoTop = 0;
  /**
   * Preview height a drag scales from; first taken from the measured layout, then replaced on each
   * ACTION_UP with the height the drag ended at.
   */
  private int baseHeight;
  /**
   * Bounds in pixels for the preview height; every resize is clamped into this range.
   */
  private int minHeight;
  private int maxHeight;

  private TextView tipsView;
  private ViewGroup.LayoutParams layoutParams;
  private ImageView chooseImage;
  private IjkVideoView videoView;
  private List<VideoEntity> videoEntities;
  private RecyclerViewGridAdapter adapter;

  private String source;
  private FragmentManager fragmentManager;
  private int categoryId;
  private String category;
  /**
   * Starts at 1, the first real video, because index 0 is the camera entry; onResume resends this
   * index to restart the preview.
   */
  private int selectedIndex = 1;
  /**
   * Time the screen was created; nextTouchListener ignores releases within 1200 ms of it.
   */
  private static long lastTouchTime;
  private int currentHeight = 0;
  /**
   * Columns read from the thumbnail table: file path of the thumbnail and the video it belongs to.
   */
  private String[] thumbnailProjection =
      new String[] {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
  private VideoThumbnailHelper videoLoader;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On Lollipop and later the layout extends under a transparent status bar; older versions fall
    // back to a translucent status bar.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    // 资源初始化期间置位，期间不允许进入编辑
    InitManager.isInitializing.set(true);

    // The resource managers are set up in this fixed order, with ResourceManager initialised
    // before it loads; the editor launch path depends on this state.
    ResourceManager.getInstance().init();
    ResourceLoader.getInstance().init();
    InitManager.getInstance().init();
    ResourceCache.getInstance().init();
    ResourceManager.getInstance().load();
    ResourceRegistry.getInstance().init();
    DataManager.getInstance().init();

    InitManager.isInitializing.set(false);

    setContentView(R.layout.activity_ugc_host);
    recyclerView = findViewById(R.id.recyler_view);
    recyclerView.setOnTouchListener(recyclerTouchListener);

    chooseImage = findViewById(R.id.main_choose_image);

    tipsView = findViewById(R.id.tv_tips_choose_one_video);
    nextButton = findViewById(R.id.ugc_album_next);

    AndroidUtil.setTouchDelegate(nextButton, 100);
    largeVideoLayout = findViewById(R.id.rl_large_video);
    largeVideoLayout.setOnTouchListener(largeVideoTouchListener);
    // Sizes are given in dp and converted to pixels for this screen's density.
    largeVideoLayout.setBorderStrokeWidth(DensityUtil.dip2px(this, 32.0F));
    minHeight = DensityUtil.dip2px(this, 160.0F);
    maxHeight = DensityUtil.dip2px(this, 340.0F);

    // Registered before the first layout pass so baseHeight is captured from the real measured
    // height.
    observeLargeVideoLayout();
    layoutParams = largeVideoLayout.getLayoutParams();

    nextButton.setOnTouchListener(nextTouchListener);
    lastTouchTime = System.currentTimeMillis();

    // Stays disabled until handleWeakMessage selects a video.
    nextButton.setEnabled(false);
    backButton = findViewById(R.id.layout_back);
    AndroidUtil.setTouchDelegate(backButton, 100);
    videoView = findViewById(R.id.ugc_album_video_view);
    videoView.setKeepScreenOn(true);
    videoView.initPlayer();

    // Category defaults to 1 when the caller passes none.
    categoryId = getIntent().getIntExtra("category_id", 1);
    category = getIntent().getStringExtra("category");
    source = getIntent().getStringExtra("source");
    videoLoader = new VideoThumbnailHelper(this);
    initFootFragment();
    EventBus.getDefault().register(this);
    EventLogger.getInstance()
        .logEvent(new UgcEnter(EMConstant.UgcEnterEventSource.Bar, categoryId));
    // Without storage read permission the grid gets no adapter and videoEntities stays null.
    if (com.yanzhenjie.permission.AndPermission.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
      loadVideoList();
    }
  }

  /**
   * Loads the footer fragment with the album origin and category; commitAllowingStateLoss avoids
   * an exception if state was already saved.
   */
  private void initFootFragment() {
    fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    UGCFootFragment fragment = new UGCFootFragment();
    Bundle args = new Bundle();
    args.putString("from", "album");
    args.putInt("category_id", categoryId);
    args.putString("category", category);
    fragment.setArguments(args);
    fragmentTransaction.replace(R.id.fragment_foot_layout, fragment);
    fragmentTransaction.commitAllowingStateLoss();
  }

  /**
   * Drag on the preview itself: DOWN records the start point, MOVE resizes relative to baseHeight,
   * UP commits the new height; returning true keeps the whole gesture coming here.
   */
  View.OnTouchListener largeVideoTouchListener = new View.OnTouchListener() {
    float startY = 0;

    @Override public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          startY = event.getRawY();
          currentHeight = baseHeight;
          break;
        case MotionEvent.ACTION_MOVE:
          resizeLargeVideo(event, startY);
          break;
        case MotionEvent.ACTION_UP:
          baseHeight = currentHeight;
          break;
        default:
      }
      return true;
    }
  };
  /**
   * True while a list drag is resizing the preview instead of only scrolling the list.
   */
  private boolean isDragging = false;
  /**
   * Returns false so the list still scrolls; the first MOVE stands in for DOWN as the start point,
   * and resizing begins only once the drag rules below are met.
   */
  View.OnTouchListener recyclerTouchListener = new View.OnTouchListener() {
    float startY = 0;
    boolean firstMove = true;

    @Override public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
          if (largeVideoTop == 0) {
            int[] location = getViewLocation(largeVideoLayout);
            largeVideoTop = location[1];
          }
          if (firstMove) {
            startY = event.getRawY();
            firstMove = false;
          } else {
            float deltaY = (event.getRawY() - startY);
            // 下滑，列表已到顶部且触点低于大视频最小高度位置
            if (deltaY > 0 && !recyclerView.canScrollVertically(-1)) {
              if (event.getRawY() > largeVideoTop + minHeight) {
                if (!isDragging) {
                  isDragging = true;
                  startY = event.getRawY();
                }
              }
            }
            // 上滑，触点未超出大视频最大高度位置，或列表已滚动到底部
            if (deltaY < 0 && (event.getRawY() < largeVideoTop + maxHeight
                || !recyclerView.canScrollVertically(1))) {
              if (!isDragging) {
                isDragging = true;
                startY = event.getRawY();
              }
            }
            if (isDragging) {
              resizeLargeVideo(event, startY);
              Log.e("UGCHostActivity", startY + "|" + event.getRawY());
            }
          }
          break;
        // Commits the height only if a resize happened, then resets so the next gesture starts
        // fresh.
        case MotionEvent.ACTION_UP:
          if (isDragging) {
            baseHeight = currentHeight;
            isDragging = false;
          }
          firstMove = true;
          startY = 0;
          break;
      }
      return false;
    }
  };

  /**
   * Uses the on-screen position, falling back to the global visible rect when that reports (0, 0),
   * which happens before the view is laid out.
   */
  private int[] getViewLocation(View view) {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    if (location[0] == 0 && location[1] == 0) {
      Rect rect = new Rect();
      view.getGlobalVisibleRect(rect);
      location[0] = rect.left;
      location[1] = rect.top;
    }
    return location;
  }

  /**
   * Scales baseHeight by the drag distance, dividing by 480 px downward and 1000 px upward so
   * growing is faster than shrinking. At density 3 (min 480, max 1020) with baseHeight 600: 240 px
   * down gives 1.5 × 600 = 900; 250 px up gives 0.75 × 600 = 450, clamped to 480.
   */
  private void resizeLargeVideo(MotionEvent event, float startY) {
    int move = (event.getRawY() - startY) > 0 ? 480 : 1000;
    currentHeight = (int) ((1.0f + ((event.getRawY() - startY) / move)) * baseHeight);
    if (currentHeight < minHeight) {
      currentHeight = minHeight;
    }
    if (currentHeight > maxHeight) {
      currentHeight = maxHeight;
    }
    layoutParams.height = currentHeight;
    largeVideoLayout.setLayoutParams(layoutParams);
    // Tip fades with height: 0 at minHeight, reaching 1 at 100 px below maxHeight; at 900 in the
    // example above it is 420 / 440 ≈ 0.95.
    float alpha = (1.0f * (currentHeight - minHeight)) / (1.0f * (maxHeight - minHeight - 100));
    tipsView.setAlpha(alpha);
  }

  /**
   * onPause stops playback, so the stored selection is replayed here, for logged-in users only.
   */
  @Override protected void onResume() {
    super.onResume();
    if (UserInfoManager.isLogin(this)) {
      weakHandler.sendEmptyMessage(selectedIndex);
    }
  }

  /**
   * Allowed clip length in seconds, compared with getDuration() divided by 1000.
   */
  float minDuration = 5;
  float maxDuration = 300;

  /**
   * Grid errors are only printed; the preview top read here may be 0 before layout, in which case
   * the list listener measures it again.
   */
  private void loadVideoList() {
    try {
      setupVideoGrid(false, true);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    int[] location = getViewLocation(largeVideoLayout);
    largeVideoTop = location[1];
  }

  @Override protected void onPause() {
    super.onPause();
    if (videoView != null) {
      videoView.pause();
      videoView.stopPlayback();
    }
  }

  /**
   * Cancels pending thumbnail work so it does not outlive the activity.
   */
  @Override protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    if (adapter != null && adapter.getThumbnailTasks() != null) {
      Logger2.log("onDestroy");
      adapter.getThumbnailTasks().cancelAll();
    }
    super.onDestroy();
  }

  /**
   * Queries local videos and puts a camera entry at index 0, so adapter positions match the list
   * indices used in handler messages.
   */
  private void setupVideoGrid(Boolean reverseLayout, Boolean isVertical)
      throws IOException {
    videoEntities = videoLoader.queryVideos(this);
    for (VideoEntity video : videoEntities) {
    }
    // 第0项为拍摄入口
    VideoEntity firstCameraItem = new VideoEntity();
    firstCameraItem.setVideoId(-1);
    firstCameraItem.setVideoLength(0L);
    firstCameraItem.setImageUrl("first_camera_entry");
    videoEntities.add(0, firstCameraItem);
    // Thumbnail paths are filled into the same list the adapter shows, on the pool, after the grid
    // is built.
    UiThreadPool.getInstance().execute(thumbnailLoader);

    final GridLayoutManager manager = new GridLayoutManager(this, 4);

    manager.setReverseLayout(reverseLayout);

    manager.setOrientation(isVertical == true ? OrientationHelper.VERTICAL : OrientationHelper.HORIZONTAL);

    adapter = new RecyclerViewGridAdapter(this, videoEntities, weakHandler);

    recyclerView.setAdapter(adapter);

    recyclerView.setLayoutManager(manager);
  }

  /**
   * For each real video, looks up its system thumbnail by video id; when none exists, uses a jpg
   * of the same base name in EMConstant.tempDirPath, e.g. /sdcard/DCIM/a.b.mp4 gives a.b.jpg
   * there.
   */
  private Runnable thumbnailLoader = new Runnable() {
    private Cursor cursor;

    @Override
    public void run() {
      try {
        long startMillis = System.currentTimeMillis();

        if (videoEntities != null && videoEntities.size() > 0) {
          // 跳过第0项拍摄入口
          for (int i = 1; i < videoEntities.size(); i++) {
            cursor = mContext.getContentResolver()
                .query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    thumbnailProjection,
                    MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoEntities.get(i).getVideoId(),
                    null,
                    null);
            if (cursor.moveToFirst()) {
              videoEntities.get(i)
                  .setImageUrl(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)));
            } else {
              String videoPath = videoEntities.get(i).getLocalUrl();
              int index = videoPath.lastIndexOf("/");
              String videoFileName = videoPath.substring(index + 1);
              // A file name without a dot makes substring throw, and the outer catch then ends the
              // loop for all remaining entries.
              videoFileName = videoFileName.substring(0, videoFileName.lastIndexOf(".")) + ".jpg";
              videoEntities.get(i).setImageUrl(EMConstant.tempDirPath + videoFileName);
            }
            if (cursor != null) {
              cursor.close();
            }
          }
        }

        long endMillis = System.currentTimeMillis();

        // Logs the run time as a difference of whole seconds.
        Log.i("UGCHostActivity_0", String.valueOf(endMillis / 1000 - startMillis / 1000));
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  };

  /**
   * Passed to the adapter; its messages arrive in handleWeakMessage.
   */
  private WeakHandler weakHandler = new WeakHandler(this);

  /**
   * Passes CategoryManager into all six slots, then uses the local UgcEditActivity when the
   * launcher has no UGC intent or the module update version is 0, and otherwise launches the
   * module with session and channel extras added.
   */
  private void launchEditor(String videoPath) {

    MainAppManager.getInstance()
        .initMainAppManager(CategoryManager.getInstance(), CategoryManager.getInstance(),
                CategoryManager.getInstance(), CategoryManager.getInstance(),
                CategoryManager.getInstance(), CategoryManager.getInstance());

    Intent ugcIntent = SeeleLauncher.getInstance().getLaunchIntent(SeeleUtil.ModuleType.UGC);

    if (ugcIntent == null || ClientConfig.getModuleUpdateVersion(this, SeeleUtil.wrapperPackage) == 0) {
      SeeleUtil.log(" 默认app！");
      Intent intent = new Intent(this, UgcEditActivity.class);
      putEditorExtras(intent, videoPath);
      startActivity(intent);
    } else {
      putEditorExtras(ugcIntent, videoPath);
      EventLogger.getInstance().logEvent(new SeeleModuleLaunch(SeeleUtil.wrapperPackage,
          ugcIntent.getIntExtra("version_code", 0)));

      ugcIntent.putExtra("channelName", MainApplication.getInstance().getChannelName());
      ugcIntent.putExtra("originChannelName", MainApplication.getInstance().getOriginChannelName());
      ugcIntent.putExtra("melta", MainApplication.getInstance().getMelta());
      ugcIntent.putExtra("vCode", MainApplication.getInstance().getVersionCode());
      ugcIntent.putExtra("uid", UserInfoManager.getUserId(this));
      ugcIntent.putExtra("udid", MainApplication.getInstance().getUdid2());
      ugcIntent.putExtra("token", SessionManager.getInstance().getToken());  //获取token的方法

      SeeleUtil.log(" 新app！");
      SeeleLauncher.getInstance().launch(ugcIntent);
    }

    overridePendingTransition(R.anim.activity_anim_right_in, R.anim.activity_anim_left_out);
  }

  /**
   * Extras shared by both editor paths: subtitle style, chosen path and category.
   */
  private void putEditorExtras(Intent intent, String videoPath) {
    intent.putExtra("ugc_subtitle_newyear_style", ClientConfig.getUgcSubtitleNewyearStyle(this));
    intent.putExtra("ugc_video_path", videoPath);
    intent.putExtra("category_id", categoryId);
    intent.putExtra("category", category);
  }

  public void backOff(View view) {
    finish();
  }

  /**
   * Acts only on ACTION_UP and always consumes the event. Checks run in order: time guard, index
   * range, null entry, init flag, file exists, duration within 5–300 s, size up to 600 MiB, path
   * resolution; the first failure shows a toast and stops.
   */
  View.OnTouchListener nextTouchListener = new View.OnTouchListener() {
    @Override public boolean onTouch(View v, MotionEvent event) {
      long curTouchTime = System.currentTimeMillis();
      if (event.getAction() == MotionEvent.ACTION_UP) {
        if (curTouchTime - lastTouchTime < 1200) {
          return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
          if (selectedIndex >= 0 && selectedIndex < videoEntities.size()) {
            VideoEntity videoEntity = videoEntities.get(selectedIndex);
            if (videoEntity == null) {
              return true;
            }
  
            if (InitManager.isInitializing.get()) {
              Toaster.show(UGCHostActivity.this, "稍后重试，正在初始化资源");
              return true;
            }
  
            File file = new File(videoEntity.getLocalUrl());
            if (!file.exists()) {
              Toaster.show(UGCHostActivity.this, "视频文件不存在，请尝试其他视频");
              return true ;
            }
  
            if (videoEntity.getDuration() / 1000 < minDuration
                || videoEntity.getDuration() / 1000 > maxDuration) {
              Toaster.show(UGCHostActivity.this, ClientConfig.getVideoTooLongLoading(UGCHostActivity.this));
              return true;
            }
  
            // Integer division floors bytes to whole MiB, so 600.9 MiB counts as 600 and passes,
            // while 601 MiB is rejected.
            long length = videoEntity.getVideoLength() / (1024 * 1024);
            if (length > 600) {
              Toaster.show(UGCHostActivity.this, ClientConfig.getVideoTooLarge(UGCHostActivity.this));
              return true;
            }
            String videoPath;
            // Parses the SDK level from the string field; from level 19 on the path is resolved
            // with getRealPathFromUri.
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            Uri videoFileUri = Uri.fromFile(new File(videoEntities.get(selectedIndex).getLocalUrl()));
            if (sdkVersion >= 19) {
              videoPath = UriPathUtils.getRealPathFromUri(UGCHostActivity.this, videoFileUri);
            } else {
              videoPath = UriPathUtils.getFilePathFromUri(UGCHostActivity.this, videoFileUri);
            }
            if (videoPath == null) {
              Toaster.show(UGCHostActivity.this, "文件有误，请重新选择");
              return true;
            }
            // Stops the preview before leaving for the editor.
            videoView.stopPlayback();
            launchEditor(videoPath);
          }
        }
      }
      return true;
    }
  };

  /**
   * One-shot listener: records the measured preview height as baseHeight on the first layout, then
   * removes itself.
   */
  private void observeLargeVideoLayout() {
    largeVideoLayout.getViewTreeObserver()
        .addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
              public void onGlobalLayout() {
                baseHeight = largeVideoLayout.getMeasuredHeight();
                // Before API 16 only the older removal method exists.
                if (Build.VERSION.SDK_INT < 16) {
                  largeVideoLayout.getViewTreeObserver()
                      .removeGlobalOnLayoutListener(this);
                } else {
                  largeVideoLayout.getViewTreeObserver()
                      .removeOnGlobalLayoutListener(this);
                }
              }
            });
  }

  /**
   * Refreshes the grid so thumbnail paths filled in by thumbnailLoader are shown.
   */
  @Override protected void onStart() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
    super.onStart();
  }

  /**
   * Both events stop playback and close this screen.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(DismissEvent event) {
    videoView.stopPlayback();
    finish();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(TickEvent event) {
    videoView.stopPlayback();
    finish();
  }

  /**
   * Message codes: -1 deselects, -2 is the camera entry, a positive index within the list selects
   * that video. Index 0 falls through because it must be above 0.
   */
  @Override public void handleWeakMessage(Message msg) {
    switch (msg.what) {
      // 取消选中视频
      case -1:
        tipsView.setVisibility(View.VISIBLE);
        chooseImage.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        videoView.stopPlayback();
        nextButton.setTextColor(Color.parseColor("#A5A5A5"));
        nextButton.setEnabled(false);
        break;
      // 点击拍摄入口
      case -2:
        EventLogger.getInstance()
            .logEvent(new UgcQuickRecord());
        checkCameraPermission();
        break;
      default:
        // Selection and the enabled button are set before the file check, so a missing file still
        // leaves the entry selected; nextTouchListener checks the file again.
        if (msg.what > 0 && videoEntities != null && msg.what < videoEntities.size()) {
          selectedIndex = msg.what;
          videoView.stopPlayback();
          videoView.setVisibility(View.GONE);
          tipsView.setVisibility(View.GONE);
          chooseImage.setVisibility(View.GONE);
          videoView.setVisibility(View.VISIBLE);
          nextButton.setTextColor(Color.parseColor("#ffffff"));
          nextButton.setEnabled(true);
          VideoEntity videoEntity = videoEntities.get(selectedIndex);

          File file = new File(videoEntity.getLocalUrl());
          if (!file.exists()) {
            Toaster.show(this, "视频文件不存在，请尝试其他视频");
            break;
          }
          videoView.setVideo(videoEntity.getLocalUrl(), videoEntity.getVideoId());
          videoView.start();
        }
        break;
    }
  }

  /**
   * Asks for camera and microphone together; on grant the recording screen opens, on denial
   * nothing happens.
   */
  private void checkCameraPermission() {
    String [] permissions = new String [] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    new PermissionUtil().requestPermissions(this, this :: onCameraPermissionGranted,
        UGCHostActivity::onCameraPermissionDenied,
        PermissionUtil.PERMISSION_POP_ENUM.ugc_camera_flow.toString(),
        getString(R.string.permission_ugc_camera_hint_title),
        getString(R.string.permission_ugc_hint_msg),
        getString(R.string.permission_no_ugc_camera_describe), false, permissions);
  }

  private static void onCameraPermissionDenied() {

  }

  private void onCameraPermissionGranted() {
    startUgcActivity();
  }

  /**
   * Opens the recording screen with the category and finishes this one, so going back does not
   * return here.
   */
  private void startUgcActivity() {
    Intent intent = new Intent(this, UGCActivity.class);
    intent.putExtra("category_id", categoryId);
    intent.putExtra("category", category);
    startActivity(intent);
    overridePendingTransition(R.anim.activity_anim_right_in, R.anim.activity_anim_left_out);
    finish();
  }

}
