/*
 * Shows a share sheet for an audio comment (chocliz) attached to a video. It can share to a WeChat
 * chat or to Moments. start() packs the video, the comment and the caller info into an intent, and
 * onCreate builds the views and then reads them back in parseIntent. A tap on a share button loads
 * a cover bitmap, passes it with a built link to WXShareManager, logs a click and finishes. The
 * lifecycle methods post pause and resume events on EventBus for the screen named by intentFrom. A
 * back press suppresses the next pause and the next resume event.
 */
package com.lorvidor.lazymelon.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.InputMethodLeakFixer;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.LogParams;
import com.lorvidor.lazymelon.log.VideoLogEvent;
import com.lorvidor.lazymelon.param.AppData;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.comment.eventbus.AudioPauseEvent;
import com.zalretor.comment.eventbus.MainOnPauseEvent;
import com.zalretor.comment.eventbus.MainOnResumeEvent;
import com.zalretor.comment.eventbus.MyVideoOnPauseEvent;
import com.zalretor.comment.eventbus.MyVideoOnResumeEvent;
import com.zalretor.comment.util.LogSender;
import com.zalretor.android.lib.util.StringUtil;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.login.wechat.WXShareManager;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;

public class ChoclizShareDialogActivity extends Activity{

    /**
     * Taken from the application in onCreate and set to null in onDestroy.
     */
    protected Pip pip;
    /**
     * Selects which events the lifecycle methods post: 0 for the main screen, 1 for the my-video
     * screen, and none for any other value.
     */
    int intentFrom;
    int uniqueKey;
    public ImageView wechatGoneMask;
    public ImageView momentsGoneMask;
    long videoId;
    private ImageView commentHead;
    private ImageView commentIcon;
    private TextView commentTime;
    private RelativeLayout commentLayout;
    private TextView location;


    private LinearLayout wechatLayout;
    private LinearLayout momentsLayout;
    private View decorView;
    private View maskView;
    /**
     * Set by onBackPressed so that onPause skips its event and the next onResume clears the flag
     * instead of posting.
     */
    boolean backPressed = false;
    private boolean paused = false;
    /**
     * True from onCreate until the first MainOnResumeEvent carries it; it is only cleared when
     * intentFrom is 0.
     */
    boolean firstResume = false;
    private ImageView closeImage;
    private LinearLayout.LayoutParams fullLayoutParams;

    private VideoData videoData;
    private Chocliz chocliz;
    /**
     * One LogParams is reused for the open event and every click event; each send first overwrites
     * its event type and fields.
     */
    private LogParams shareLogger;

    /**
     * The application context is used to start the activity, so FLAG_ACTIVITY_NEW_TASK is added.
     * The extra keys must match the ones read in parseIntent.
     */
    public static void start(VideoData videoData, Chocliz chocliz, int intentFrom, int uniqueKey) {
        Intent intent = new Intent(MainApplication.getInstance(), ChoclizShareDialogActivity.class);
        intent.putExtra("vid_key", (android.os.Parcelable) videoData);
        intent.putExtra("audio", chocliz);
        intent.putExtra("intent_from", intentFrom);
        intent.putExtra("unique_key", uniqueKey);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_share);
        fullLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        maskView = new View(this);
        maskView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        maskView.setVisibility(View.GONE);
        pip = MainApplication.getInstance().getPipClient();
        Window window = getWindow();
        decorView = window.getDecorView();
        // The mask is added hidden over the whole window, behind nothing and taking no touches
        // while GONE.
        window.addContentView(maskView, fullLayoutParams);
        firstResume = true;
        initViews();
        // The views and shareLogger must exist before parseIntent, because it writes into both.
        shareLogger = new LogParams();
        parseIntent(getIntent());
    }

    private void initViews() {

        commentLayout = (RelativeLayout) findViewById(R.id.share_audio_rl_comment);
        commentHead = (ImageView) findViewById(R.id.share_audio_iv_comment_head);
        commentIcon = (ImageView) findViewById(R.id.share_audio_iv_comment_icon);
        commentTime = (TextView) findViewById(R.id.share_audio_tv_comment_time);
        location = (TextView) findViewById(R.id.share_audio_tv_location);
        closeImage = (ImageView) findViewById(R.id.login_img_close);
        // Close and both share layouts use one touch listener that acts on v.getId() at ACTION_UP.
        closeImage.setOnTouchListener(touchListener);
        TextView shareTitle = (TextView) findViewById(R.id.audio_share_tv_title);
        shareTitle.setText(getResources().getString(R.string.audio_share_title));

        wechatLayout = (LinearLayout) findViewById(R.id.layout_share_wechat);
        wechatLayout.setOnTouchListener(touchListener);
        momentsLayout = (LinearLayout) findViewById(R.id.layout_share_wechat_moments);
        momentsLayout.setOnTouchListener(touchListener);
        wechatGoneMask = (ImageView) findViewById(R.id.share_video_wechat_gone);
        momentsGoneMask = (ImageView) findViewById(R.id.share_video_wechat_moments_gone);

        // Tapping outside the popup area closes the dialog
        decorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int popTop = decorView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // For example, with popTop 300 px and 300 dp equal to 900 px, a release at y
                    // 100 or y 1300 finishes the activity, and one at y 800 does not.
                    if (y < popTop || y > popTop + DensityUtil.dpToPx(ChoclizShareDialogActivity.this, 300.0F)) {
                        finish();
                    }
                }
                // Every touch on the root view is consumed.
                return true;
            }
        });
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            try {
                // Any exception in this block is printed and the rest of the setup is skipped, so
                // the views stay as the layout left them.
                videoData = getIntent().getParcelableExtra("vid_key");
                chocliz = (Chocliz) intent.getSerializableExtra("audio");
                intentFrom = getIntent().getIntExtra("intent_from", 0);
                uniqueKey = getIntent().getIntExtra("unique_key", 0);
                if (videoData != null) {
                    videoId = videoData.getVid();
                }
                if (TextUtils.isEmpty(chocliz.city)) {
                    location.setVisibility(View.GONE);
                } else {
                    location.setVisibility(View.VISIBLE);
                    // The city goes through StringUtil.subNickName with a limit of 4 before it is
                    // shown.
                    location.setText(StringUtil.subNickName(chocliz.city, 4));
                }


                if (chocliz != null) {
                    shareLogger.setExtra(chocliz.extra);
                    shareLogger.setAb(chocliz.ab);
                    shareLogger.setAuMessageId(chocliz.comment_id + "");
                    shareLogger.setEventType("share_audio");
                    // Sent once per creation as the share_audio open event.
                    LogSender.getInstance().send(new VideoLogEvent(shareLogger, videoData));
                }

                // The duration is shown with a trailing double quote; for example, 5 becomes 5".
                commentTime.setText(chocliz.duration + "\"");
                ImageLoader2.with(this).load(chocliz.user_icon)
                        .placeholder(R.drawable.v8_author_avatar_default)
                        .circleCrop().into(commentHead);
                setCommentWidth(commentLayout, chocliz.duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Durations from 2 to 4 use 72 dp. Outside that range, integer math adds (duration - 4) / 4
     * truncated toward zero: 8 gives 73 dp, 12 gives 74 dp, 1 gives 72 dp and 0 gives 71 dp.
     */
    private void setCommentWidth(View view, int duration) {
        if (duration < 2 || duration > 4) {
            view.getLayoutParams().width = DensityUtil.dpToPx(this, 72 + (duration - 4) * 1 / 4);
        } else {
            view.getLayoutParams().width = DensityUtil.dpToPx(this, 72);
        }
    }

    /**
     * Returns early with a toast when WeChat is missing, and silently when either payload is null.
     * In both cases the activity stays open.
     */
    private void shareToWechat(final WXShareManager.ShareType shareType) {
        final WXShareManager wxManager = WXShareManager.getInstance();
        if (!wxManager.isWXAppInstalled()) {
            Toaster.show(this, "请安装微信");
            return;
        }
        if ((videoData == null) || (chocliz == null)) {
            return;
        }

        // These static fields on WXShareManager are shared state that the share callbacks can read
        // after this activity is gone.
        WXShareManager.shareType = shareType;
        WXShareManager.videoData = videoData;
        WXShareManager.currentLog = shareLogger;
        ImageLoader2.with(this)
                .asBitmap()
                .load("0".equals(ClientConfig.getAudioShareIsOn(this)) ? videoData.getLogo() : chocliz.user_icon)
                .into(new SimpleTarget() {

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // If the image fails to load, a bundled default drawable is shared
                        // instead, and the activity finishes either way.
                        share(BitmapFactory.decodeResource(ChoclizShareDialogActivity.this.getResources(), R.drawable.default_avatar_unlogineds), shareType, wxManager);
                        finish();
                    }

                    @Override
                    public void onResourceReady(Object o, Transition transition) {
                        shareBitmap((Bitmap) o, transition);
                    }

                    // finish() sits in finally, so the activity closes even if share throws.
                    public void shareBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            share(resource, shareType, wxManager);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            finish();
                        }
                    }
                });
    }

    private void share(Bitmap resource, WXShareManager.ShareType shareType, WXShareManager wxManager) {
        // Config value "0" sends a webpage card with fixed text that names the user and the app.
        // Any other value sends a music card that plays chocliz.mp3_url, with its title and
        // description taken from the config.
        if ("0".equals(ClientConfig.getAudioShareIsOn(this))) {
            wxManager.shareWebpageWithBitmap(
                    buildShareUrl(""),
                    "你的好友" + getNickname() + "在" + getAppName() + "发现了一个精彩视频，快看看吧",
                    "意想不到的实拍小视频，全部都是真实的。",
                    resource,
                    shareType,
                    WXShareManager.videoShareCallback
            );
        } else {
            wxManager.shareMusic(
                    resource,
                    buildShareUrl(""),
                    chocliz.mp3_url,
                    ClientConfig.getAudioShareTitle(this),
                    ClientConfig.getAudioShareDesc(this),
                    shareType,
                    WXShareManager.audioShareCallback);
        }
    }

    private String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * Prefers the bound nickname, then the account nickname, and returns an empty string rather
     * than null.
     */
    private String getNickname() {
        String nickname = UserInfoManager.getBindNickName(this);
        if (TextUtils.isEmpty(nickname)) nickname = UserInfoManager.getNickName(this);
        if (nickname == null) nickname = "";
        return nickname;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id;
            switch (event.getAction()) {

                // Consuming DOWN is what lets this view receive the matching UP. The share layouts
                // show their pressed mask here.
                case MotionEvent.ACTION_DOWN:
                    id = v.getId();
                    switch (id) {
                        case R.id.layout_share_wechat:
                            wechatGoneMask.setVisibility(View.VISIBLE);
                            break;
                        case R.id.layout_share_wechat_moments:
                            momentsGoneMask.setVisibility(View.VISIBLE);
                            break;
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                    id = v.getId();
                    switch (id) {
                        case R.id.layout_share_wechat:
                            wechatGoneMask.setVisibility(View.GONE);
                            // The share starts before the click log; shareToWechat loads its image
                            // asynchronously, so the log is sent and the audio pause is posted
                            // first.
                            shareToWechat(WXShareManager.ShareType.SCENESESSION);
                            shareLogger.setEventType("share_audio_clk");
                            shareLogger.setSource("wechat");
                            if (chocliz != null) shareLogger.setAuMessageId(chocliz.comment_id + "");
                            LogSender.getInstance().send(new VideoLogEvent(shareLogger, videoData));
                            // AudioPauseEvent asks any other subscriber to pause audio while the
                            // share flow runs.
                            EventBus.getDefault().post(new AudioPauseEvent());
                            break;
                        case R.id.layout_share_wechat_moments:
                            momentsGoneMask.setVisibility(View.GONE);
                            shareToWechat(WXShareManager.ShareType.SCENETIMELINE);
                            shareLogger.setEventType("share_audio_clk");
                            shareLogger.setSource("moments");
                            if (chocliz != null) shareLogger.setAuMessageId(chocliz.comment_id + "");
                            LogSender.getInstance().send(new VideoLogEvent(shareLogger, videoData));
                            EventBus.getDefault().post(new AudioPauseEvent());
                            break;
                        case R.id.login_img_close:
                            ChoclizShareDialogActivity.this.finish();
                            break;
                    }
                    // Every view that receives an UP, close included, is given a white background.
                    // Other actions, such as CANCEL, change nothing here but are still consumed.
                    v.setBackgroundColor(ChoclizShareDialogActivity.this.getResources().getColor(R.color.white));
                    break;

            }
            return true;
        }
    };

    @Override
    protected void onResume() {
        // After a back press the resume event is skipped once and the flag is reset, so later
        // resumes post as usual.
        if (backPressed) {
            backPressed = false;
        } else {
            dispatchResumeEvent();
        }
        paused = false;
        super.onResume();
    }

    private void dispatchResumeEvent() {
        switch (intentFrom) {
            case 0:
                EventBus.getDefault().post(new MainOnResumeEvent(firstResume));
                firstResume = false;
                break;
            case 1:
                EventBus.getDefault().post(new MyVideoOnResumeEvent(uniqueKey));
                break;
        }
    }

    @Override
    protected void onPause() {
        // No pause event is posted while backPressed is set, so a back press does not make the
        // caller react as if it were paused.
        if (!backPressed) {
            dispatchPauseEvent();
        }
        paused = true;
        super.onPause();
    }

    private void dispatchPauseEvent() {
        switch (intentFrom) {
            case 0:
                EventBus.getDefault().post(new MainOnPauseEvent());
                break;
            case 1:
                EventBus.getDefault().post(new MyVideoOnPauseEvent(uniqueKey));
                break;
        }
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (!backPressed) {
            backPressed = true;
        }
        super.onBackPressed();
    }

    /**
     * 分享链接组装
     *
     * @return 需要分享的文案链接
     */
    private String buildShareUrl(String source) {
        if ((videoData == null) || (chocliz == null)) {
            return "";
        }

        String vid = String.valueOf(videoData.getVid());
        String vname = AppData.getInstance(this).getvName();
        String vapp = AppData.getInstance(this).getvApp();
        String ab = videoData.getAb();
        String pcid = AppData.getInstance(this).getPcId();
        String cid = String.valueOf(videoData.getCid());
        String impressionId = videoData.getImpressionId();
        String nickname = URLEncoder.encode(getNickname());
        String uid = UserInfoManager.getUserId(this);
        String userIcon = URLEncoder.encode(UserInfoManager.getUserIcon(this));
        String baseSource = source;
        String targetUrl = String.format(EMConstant.getShareStoreBrandUrl(this) + "&comment_id=%s", vid, vname, vapp,
                ab, pcid, cid, impressionId, nickname, uid, userIcon, baseSource, chocliz.comment_id);

        return targetUrl;
    }

    @Override
    protected void onDestroy() {
        // Drops the references this activity holds and calls InputMethodLeakFixer before the
        // framework tears it down.
        wechatGoneMask = null;
        momentsGoneMask = null;
        pip = null;
        videoData = null;
        chocliz = null;
        shareLogger = null;
        InputMethodLeakFixer.fixInputMethodLeak(this);
        super.onDestroy();
    }

}
