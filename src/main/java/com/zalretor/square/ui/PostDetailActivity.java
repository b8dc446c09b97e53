/*
 * Shows one square post with its comment thread, and lets the user like it, comment on it by text
 * or by recorded voice, play its voice clip or video, and delete or report it. The post arrives as
 * JSON in the launching intent, or, when only an id is given, from the CommentPresenter, whose
 * results come back through the SquareDetailView callbacks. The post body is a header view of the
 * comment adapter, so the header fields are assigned only when the adapter creates that header,
 * and every method that touches them depends on that. Changes to likes, comment counts and
 * deletions are posted over EventBus with the list position the page was opened from, so the
 * calling list can update that row. The shared AudioPlayer plays either the post's voice clip or
 * the group chat clip, and the video is muted while either one plays.
 */
package com.zalretor.square.ui;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvidor.lazymelon.adapter.RecyclerArrayAdapter;
import com.lorvidor.lazymelon.chatgroup.ChatGroupFactory;
import com.lorvidor.lazymelon.chatgroup.MessageResourceInfo;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.ImageLoader2;
import com.lorvidor.lazymelon.commonlib.KeyboardUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.player.AudioPlayerListener;
import com.lorvidor.lazymelon.uikit.app.BaseMVPActivity;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.lorvidor.lazymelon.util.PlaySourceTracker;
import com.lorvidor.lazymelon.util.TimeAgoFormatter;
import com.lorvidor.lazymelon.util.VideoLayoutUtil;
import com.lorvidor.lazymelon.util.memcache.MemoryCache;
import com.lorvidor.lazymelon.view.EasyRecyclerView;
import com.lorvidor.lazymelon.view.VoiceStatusView;
import com.lorvidor.lazymelon.view.VoiceView;
import com.lorvidor.lazymelon.view.ninegrid.NineGridView;
import com.lorvidor.lazymelon.view.ninegrid.preview.NineGridViewClickAdapter;
import com.lorvidor.uhplayer.IjkVideoView;
import com.lorvidor.uhplayer.PlayerLifecycle;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.audio.AudioInterface;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.util.StringUtil;
import com.zalretor.audiorecord.MediaControl;
import com.zalretor.emoji.ChatInputView;
import com.zalretor.emoji.EmptyChatInputCallback;
import com.zalretor.libs.glide.GlideApp;
import com.zalretor.login.LoginManager;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.square.model.PositionHolder;
import com.zalretor.square.model.PositionedBean;
import com.zalretor.square.presenter.impl.CommentPresenter;
import com.zalretor.square.topic.view.SquareDetailView;
import com.zalretor.square.network.entity.CommentResp;
import com.zalretor.square.network.entity.LikeResp;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.network.entity.TopicData;
import com.zalretor.square.ui.report.ReportMenu;
import com.zalretor.square.ui.adapter.CommentListAdapter;
import com.zalretor.square.ui.widget.MusicWidget;
import com.zalretor.square.util.ContentTypeCodes;
import com.zalretor.square.util.ShareHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;

/**
 * Registered with ARouter under the same path that start() builds, so start() and any other caller
 * of that path reach this screen. A reused instance receives the new extras through onNewIntent
 * instead of onCreate.
 */
@Route(path = "/square/postDetail")
public class PostDetailActivity extends BaseMVPActivity
    implements WeakHandler.WeakMessageListener, AudioInterface, SquareDetailView {

    //基本布局
    private ImageView  backButton;
    /**
     * Text and voice comment input bar. Its chat view also sets the area that dispatchTouchEvent
     * treats as inside the input.
     */
    private ChatInputView inputView;

    //头部
    private ImageView       avatarView;
    private TextView        nicknameView;
    private View            onlineView;
    private ImageView       moreButton;
    private TextView        timeView;
    private Space           spaceView;
    private View            greetingView;

    //内容区
    private EasyRecyclerView recyclerView;
    private CommentListAdapter  commentAdapter;
    private RecyclerArrayAdapter.ItemView footerView;
    private LottieAnimationView loadingLottie;

    // 辅助成员变量
    private WeakHandler handler         = new WeakHandler(this);
    /**
     * Row index of the post in the list that opened this page, or -1 when the intent has no
     * "position" extra. Every PositionedBean and PositionHolder event carries this value back to
     * that list.
     */
    private int         listPosition;                                                    //数据列表中的位置索引
    /**
     * The post shown on this page. It is null until it is parsed from the intent or delivered by
     * showSquareDetail, and nearly every handler reads it without a null check.
     */
    private ListBean    post;                                                            //需展示的帖子
    /**
     * Id taken from the "post_id" extra, or else from the parsed post, and 0 when neither gives
     * one. loadPost and loadComments use it in preference to post.getId().
     */
    private long        postId;

    // 列表头部视图
    private TextView        topicView;
    private TextView        squareText;
    private VoiceView       voiceView;
    private TextView        commentCount;
    private TextView        praiseView;
    private LottieAnimationView praiseLottie;
    private TextView        shareView;
    private TextView        commentView;

    // 语音播放
    private boolean     isPlaying;
    /**
     * True while the group chat clip is playing. isPlaying covers the post's own voice clip, and
     * the two flags let toggleAudio tell which source a tap should stop.
     */
    private boolean isGroupPlaying;

    // 语音栏
	private VoiceStatusView voiceStatus;
    private RoundedImageView headerImage;
    private TextView groupContent;

    // 组队相关
    private RelativeLayout commentGroup;
    private LinearLayout groupTagLayout;
    private ImageView groupTagIcon;
    private TextView groupTag;
    private TextView groupFlower;

    // 视频帖子
    private ConstraintLayout videoContainer;
    private IjkVideoView videoView;
    private ProgressBar videoProgress;
    private ImageView videoCover;
    private TextView errorView;
    private ImageView flowerIcon;
    private TextView flowerCount;
    private LottieAnimationView flowerLottie;

    // 图片帖子
    private NineGridView imageGrid;
    private View commentImageLayout;
    private TextView imageTag;

    // 音乐帖子
    private MusicWidget musicWidget;
    private ConstraintLayout musicContainer;
    private TextView musicTag;
    private TextView musicSingView;

    // 用于记录待发送的评论
    private int pendingDuration;
    /**
     * Duration and file path of the last recorded voice comment, and pendingText the last typed
     * comment, held so the login callbacks can send them after a login finishes.
     */
    private String pendingAudioPath;
    private String pendingText;

    // 举报和删除对话框
    ReportMenu dialogBuilder = new ReportMenu();
    /**
     * Id and adapter position of the comment picked for deletion, saved by showDeleteDialog and
     * read by actionListener when the dialog reports a delete.
     */
    private long targetCommentId;
    private int commentPosition;

    /**
     * The presenter comes from buildPresenter, and every later call casts mPresenter to
     * CommentPresenter, so an override of buildPresenter has to keep returning one.
     */
    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Serialises the post with Gson into the "bean_json" extra and passes the caller's list
     * position, which this page sends back in its EventBus updates.
     */
    public static void start(ListBean bean,int position) {
        ARouter.getInstance().build("/square/postDetail")
                .withString("bean_json", new Gson().toJson(bean))
                .withInt("position", position).navigation();
    }

    /**
     * Order matters here: the view is attached to the presenter before any load is started, the
     * intent is parsed before findViews so the post is known, and findViews must run before
     * bindPostData because binding uses those views. A post parsed from JSON is shown at once, and
     * an id alone triggers a network load that ends in showSquareDetail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CommentPresenter) mPresenter).attachView(PostDetailActivity.this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.square_activity_post_detail);
        setStatusBarTransparent(true);
        parseIntent(getIntent());
        findViews();
        if (isPostMissing()) {
            loadPost();
        } else {
            bindPostData();
            loadComments(true);
        }
    }

    /**
     * Repeats the onCreate path for a reused instance. parseIntent resets post and postId first,
     * so a new intent never mixes with the old post, and bindPostData builds a new comment
     * adapter.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            parseIntent(intent);
        }
        findViews();
        if (isPostMissing()) {
            loadPost();
        } else {
            bindPostData();
            loadComments(true);
        }
    }

    /**
     * Counts above 9999 are shown in units of ten thousand with one decimal. Integer division
     * drops the hundreds first: 12345 / 1000 = 12, then 12 / 10.0 = 1.2, formatted as "1.2". 9999
     * and below are returned unchanged.
     */
    public String formatCount(long count) {
        if (count > 9999) {
            DecimalFormat df = new DecimalFormat("#.0");
            return df.format((double) (count / 1000) / 10.0);
        } else {
            return String.valueOf(count);
        }
    }

    /**
     * 解析所有参数
     */
    private void parseIntent(Intent intent) {
        // A null intent leaves the previous post and id in place. Otherwise both are cleared
        // before reading so stale data from an earlier intent cannot survive.
        if (intent != null) {
            listPosition = intent.getIntExtra("position", -1);
            post = null;
            postId = 0;
            String json = intent.getStringExtra("bean_json");
            String id = intent.getStringExtra("post_id");
            try {
                // A missing or non-numeric "post_id" makes Long.parseLong throw
                // NumberFormatException. It is caught, and postId stays 0 so the JSON post can
                // supply the id.
                postId = Long.parseLong(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!TextUtils.isEmpty(json)) {
                    post = new Gson().fromJson(json, ListBean.class);
                }
                // An explicit post_id wins over the id inside the JSON. The JSON id is used only
                // when no post_id was parsed.
                if (post != null && postId == 0) {
                    postId = post.getId();
                }
                // Neither an id nor a post could be read, so there is nothing to load. The page
                // shows a parse-failure toast and closes.
                if (postId == 0 && post == null) {
                    Toaster.show("数据解析失败");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An id of 0 counts as missing as well as null, so a JSON post without an id is reloaded
     * through loadPost by postId.
     */
    private boolean isPostMissing() {
        return post == null || post.getId() == 0;
    }

    /**
     * Binds the top bar (back, more, greeting, author avatar, name and time) and then builds the
     * comment list with its post header. It is called only once a post with a non-zero id is
     * present.
     */
    private void bindPostData() {
        if (isPostMissing()) {
            return;
        }

        backButton.setOnClickListener(this::onBackClick);
        moreButton.setOnClickListener(this::onMoreClick);

        // Private chat needs a logged-in user. A guest gets the login dialog, and the chat opens
        // only from its success callback.
        greetingView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!UserInfoManager.isLogin(PostDetailActivity.this)) {
                    LoginManager2.getInstance().setSource(
                        EMConstant.LoginPageSource.landpage.toString()).loginWithDialog(
                        PostDetailActivity.this, new LoginKey() {
                            @Override public void onLoginSuccess() {
                                openPrivateChat();
                            }
                        }).show();
                } else {
                    openPrivateChat();
                }
            }
        });

        // Avatar URL and nickname stay null when the post has no user, and the loader then gets a
        // null URL with the default avatar drawable.
        String url = null;
        String nick = null;
        if (post != null) {
            if (post.getUser() != null) {
                url = post.getUser().getUser_icon();
                nick = post.getUser().getNick_name();
                // Names longer than 10 characters are cut to their first 10 plus "...", so a
                // 12-character name is shown as 13 characters.
                if (nick != null && nick.length() > 10) {
                    nick = nick.substring(0, 10) + "...";
                }

                if (TextUtils.isEmpty(nick)) {
                    nicknameView.setText(getString(R.string.square_default_nickname));
                } else {
                    nicknameView.setText(nick);
                }
                // The online dot appears only when is_online is exactly 1. Any other value hides
                // it.
                onlineView.setVisibility(
                    post.getUser().getIs_online() == 1 ? View.VISIBLE : View.GONE);
            } else {
                nicknameView.setText(getString(R.string.square_default_nickname));
                onlineView.setVisibility(View.GONE);
            }
            // The avatar load is guarded by ImageLoader2.isContextAlive, so no Glide request is
            // made for this activity when that check fails.
            if (ImageLoader2.isContextAlive(this)) {
                ImageLoader2.loadCircleImageInContext(this, url, R.drawable.v8_author_avatar_default,
                    avatarView);
            }
        }

        View.OnClickListener listener = this::onAuthorClick;

        // The timestamp is in seconds. Zero or a negative value hides both the time text and the
        // spacer beside it.
        if (post.getTimestamp() > 0) {
            timeView.setText(TimeAgoFormatter.formatTimeAgoFromSeconds(post.getTimestamp()));
            timeView.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
        }
        avatarView.setOnClickListener(listener);
        nicknameView.setOnClickListener(listener);

        setupCommentList();
    }

    /**
     * The back button closes the page. Swipe-back is also on through isSwipeBack.
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Ownership is decided by comparing the logged-in user id string with the post's uid turned
     * into a string. The author gets the delete dialog and everyone else the report dialog.
     */
    private void onMoreClick(View view) {
        if (TextUtils.equals(UserInfoManager.getUserId(this), post.getUid() + "")) {
            showDeleteDialog(true, post.getId(), 0);
        } else {
            showReportDialog(true, post.getId());
        }
    }

    /**
     * isRapidClick drops fast repeat taps before navigation. The report event name depends on
     * which of the two views was tapped, and a reporting failure is caught so it never undoes the
     * navigation.
     */
    private void onAuthorClick(View v) {
        if (CommonHelper.isRapidClick()) {
            return;
        }
        gotoAuthorProfile();

        try {
            if (v.getId() == R.id.iv_post_avatar) {
                LogReporter.getInstance().reportEvent("square_post_author_avatar_clk",
                    "post_detail_page", buildTrackingParams(post));
            } else if (v.getId() == R.id.tv_post_nickname) {
                LogReporter.getInstance().reportEvent("square_post_author_name_clk",
                    "post_detail_page", buildTrackingParams(post));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the presenter for the post by postId. The answer arrives in showSquareDetail, or in
     * showDetailLoadError on failure.
     */
    private void loadPost() {
        if (isPostMissing()) {
            ((CommentPresenter) mPresenter).loadPostDetail(postId);
        }
    }

    /**
     * Looks up the top bar views, sets up the input bar and shows the loading state. The post body
     * views are found later, in the list header's onCreateView.
     */
    private void findViews() {
        backButton = findViewById(R.id.iv_post_back);
        avatarView = findViewById(R.id.iv_post_avatar);
        nicknameView = findViewById(R.id.tv_post_nickname);
        timeView = findViewById(R.id.tv_time);
        onlineView = findViewById(R.id.view_online);
        recyclerView = findViewById(R.id.rv_post_list);
        inputView = findViewById(R.id.input_post);
        moreButton = findViewById(R.id.iv_post_more);
        greetingView = findViewById(R.id.tv_square_greeting);
        // The greeting button starts invisible. The shown code sets only its click handler, not
        // its visibility.
        greetingView.setVisibility(View.INVISIBLE);
        spaceView = findViewById(R.id.space);

        // The loading animation is part of the list's own progress view, so showDialog and
        // dismissDialog toggle that view and this animation together.
        loadingLottie = recyclerView.getProgressView().findViewById(R.id.lav_loading);
        setupInput();

        // Shows the list progress view. The two arguments are ignored by the overridden
        // showDialog.
        showDialog(false,true);
    }

    /**
     * Only JSONException is caught while filling the payload, so a failed put still sends the
     * fields added before it.
     */
    private void openPrivateChat() {
        JSONObject object = new JSONObject();
        try {
            object.put("t_uid", String.valueOf(post.getUid()));
            object.put("nick_name", post.getUser().getNick_name());
            object.put("user_icon", post.getUser().getUser_icon());
            object.put("is_alive", post.getUser().getIs_online());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Opens the private chat screen with type 4 and the author details as a JSON string in
        // "data".
        ARouter.getInstance().build("/act/privateChat")
                .withInt("type", 4)
                .withString("data", object.toString())
                .navigation();
    }

    /**
     * Creates a new adapter for the current post on each call, with load-more, no-more and error
     * footers, the post header, the long-press menu and a scroll listener.
     */
    private void setupCommentList() {
        commentAdapter = new CommentListAdapter(this, post);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The load-more footer asks for the next page whenever it scrolls into view.
        // loadComments(false) passes refresh=false so the presenter continues the list instead of
        // restarting it.
        commentAdapter.setMore(R.layout.item_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                loadComments(false);
            }

            @Override
            public void onMoreClick() {

            }
        });
        // The no-more footer replaces load-more once showComments calls stopMore.
        commentAdapter.setNoMore(R.layout.item_nomore);
        // Tapping the error footer calls resumeMore, which shows load-more again so the next page
        // is requested.
        commentAdapter.setError(R.layout.item_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {}

            @Override
            public void onErrorClick() {
                commentAdapter.resumeMore();
            }
        });

        // The adapter is attached before the header is added. Header creation is what assigns all
        // the post body fields.
        recyclerView.setAdapter(commentAdapter);
        setupListHeader();

        // A long press on a comment opens delete or report, based on the commenter's uid.
        commentAdapter.setOnItemLongClickListener(this::onCommentLongClick);

        // When scrolling stops, keep-screen-on follows the video state: it is set while the video
        // plays and cleared otherwise. This reads videoView, which exists only after the header
        // view has been created.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (videoView.isPlaying()) {
                        PostDetailActivity.this.getWindow()
                                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        PostDetailActivity.this.getWindow()
                                .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                }
            }
        });

    }

    /**
     * The position given is the one the adapter passes to its long-click listener. getItem
     * resolves it to the comment, and delete uses the same position through commentPosition.
     */
    private boolean onCommentLongClick(int position) {

        if (TextUtils.equals(UserInfoManager.getUserId(this),
            "" + (commentAdapter.getItem(position)).getUid())) {
            showDeleteDialog(false, commentAdapter.getItem(position).getComment_id(), position);
        } else {
            showReportDialog(false, commentAdapter.getItem(position).getComment_id());
        }
        // Returning false tells the adapter the long click was not consumed.
        return false;
    }

    /**
     * Starts in text mode with the multimedia and emoji buttons hidden and hold-to-record voice
     * enabled. Recording indicators use the indicator layout passed to startVoiceRecord.
     */
    private void setupInput() {
        inputView.switchToTextInput();
        inputView.setMultiMediaVisible(false);
        inputView.setEmojiVisible(false);
        inputView.setVoiceClickable(true);
        inputView.setStartRecordText("按住评论");
        inputView.startVoiceRecord(findViewById(R.id.base_audio_record_indicator_layout));

        // Only the callbacks the page needs are filled in. The rest are left empty.
        inputView.setInputListener(new EmptyChatInputCallback() {

            @Override
            public void OnSoftPop(int keyboardHeight) {

            }

            // Starting a recording stops every playing source, so the recording does not pick up
            // the post audio.
            @Override
            public void recordStart() {
                // stopAllMedia also stops voice comments playing inside the adapter.
                stopAllMedia();
                Map<String, Object> attr = new HashMap<>();
                try {
                    attr.put("post_type", post.getSource());
                    attr.put("post_id", post.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogReporter.getInstance().reportEvent("landpage_enter_audio", "", attr);
            }

            @Override
            public void recordError(int errCode) {

            }

            // The callback's int is passed on as the duration in seconds and its string as the
            // recorded file path.
            @Override
            public void recordFinish(int type, String content) {
                checkLoginAndAudioComment(type, content);
            }

            @Override
            public void recordCancel(boolean isCancel) {

            }

            // Text made only of whitespace is rejected like empty text, and the input is cleared.
            @Override
            public void sendMsg(String msg) {
                if (!TextUtils.isEmpty(msg) && msg.trim().length() != 0) {
                    checkLoginAndTextComment(msg);
                } else {
                    Toaster.show(PostDetailActivity.this, "输入不能为空，请重新输入～");
                    inputView.clearInput();
                }
            }

            @Override
            public void onInputChange(String str) {
                if (TextUtils.equals("to_text", str)) {
                    Map<String, Object> param = new HashMap<>();
                    try {
                        param.put("post_type", post.getSource());
                        param.put("post_id", post.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogReporter.getInstance().reportEvent("square_enter_text", "", param);
                }
            }
        });



    }

    /**
     * The recording is stored before the network check, so a later login or bind callback always
     * sends the most recent one. With no network the method returns after a toast and nothing is
     * sent.
     */
    private void checkLoginAndAudioComment(int seconds, String audioPath) {
        pendingDuration = seconds;
        pendingAudioPath = audioPath;
        if (!NetworkUtil.isNetworkAvailable()) {
            Toaster.show(PostDetailActivity.this, "网络异常，请稍后重试~");
            return;
        }
        // A logged-in user who still needs a bound phone is sent to the phone bind flow with
        // audioLoginCallback. A guest gets the login dialog with that same callback, so both paths
        // end in the same send rule.
        if (UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                LoginManager.getInstance()
                    .setCallback(audioLoginCallback)
                    .startBindPhone(PostDetailActivity.this);
            } else {
                sendAudioComment(seconds, audioPath);
            }
        } else {
            LoginManager2.getInstance().setSource(
                EMConstant.LoginPageSource.post_detail.toString()).loginWithDialog(
                PostDetailActivity.this,audioLoginCallback).setTitle("登录后才可聊天").show();
        }
    }

    /**
     * Starts the upload through the presenter and shows the uploading label. onAudioCommentSent or
     * showAudioCommentError later resets that label.
     */
    private void sendAudioComment(int seconds, String audioPath) {
        ((CommentPresenter) mPresenter).uploadAudioComment(post, seconds, audioPath);
        inputView.showUploadingText();
    }

    private void checkLoginAndTextComment(String content) {
        // Kept for textLoginCallback, which sends it once login succeeds.
        pendingText = content;
        // Without a network the typed text stays in pendingText and in the input, and nothing is
        // sent.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toaster.show(PostDetailActivity.this, "网络异常，请稍后重试~");
            return;
        }
        if (UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                LoginManager.getInstance()
                    .setCallback(textLoginCallback)
                    .startBindPhone(PostDetailActivity.this);
            } else {
                sendTextComment(content);
            }
        } else {
            inputView.onItemTouched();
            LoginManager2.getInstance().setSource(
                EMConstant.LoginPageSource.post_detail.toString()).loginWithDialog(
                PostDetailActivity.this,textLoginCallback).setTitle("登录后才可聊天").show();
        }
    }

    /**
     * Sends through the presenter. The input is cleared only in onTextCommentSent, so a failed
     * send keeps the text.
     */
    private void sendTextComment(String content) {
        ((CommentPresenter) mPresenter).sendComment(post, content);
        inputView.onItemTouched();
    }

    /**
     * After a login, the stored voice comment is sent only when no phone binding is still
     * required. Otherwise a "not bound" toast is shown and the comment is dropped.
     */
    LoginKey audioLoginCallback = new LoginKey() {
        @Override public void onLoginSuccess() {
            // Checked again because a fresh login can leave the bind requirement in place.
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                Toaster.show(PostDetailActivity.this.getResources().getString(R.string.login_not_bind));
            } else {
                sendAudioComment(pendingDuration, pendingAudioPath);
            }
        }

        // Called when the user skips phone binding. Nothing is sent and a tip is shown.
        @Override
        public void onLoginBindSkip() {
            showNotBindTip();
        }

        private void showNotBindTip() {
            Toaster.show(PostDetailActivity.this.getResources().getString(R.string.logined_not_bind));
        }

    };

    /**
     * Same rule as audioLoginCallback, for the text stored in pendingText.
     */
    LoginKey textLoginCallback = new LoginKey() {
        @Override public void onLoginSuccess() {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                Toaster.show(PostDetailActivity.this.getResources().getString(R.string.login_not_bind));
            } else {
                sendTextComment(pendingText);
            }
        }

        @Override
        public void onLoginBindSkip() {
            showNotBindTip();
        }

        private void showNotBindTip() {
            Toaster.show(PostDetailActivity.this.getResources().getString(R.string.logined_not_bind));
        }

    };

    /**
     * A non-zero postId is used even when a post is present, so a page opened by id keeps querying
     * that id. refresh=true restarts the list and false asks for the next page.
     */
    private void loadComments(boolean refresh) {

        if (postId != 0) {
            ((CommentPresenter) mPresenter).loadComments(postId, refresh);
        } else {
            ((CommentPresenter) mPresenter).loadComments(post.getId(), refresh);
        }
    }

    /**
     * Opens the author's profile for the post's uid.
     */
    private void gotoAuthorProfile() {
        AppManger.getInstance().getN().gotoProfile(post.getUid(), this);
    }

    /**
     * Lets the window resize around the soft keyboard so the input bar stays visible. From
     * Lollipop the content is laid out under a transparent status bar, and on KitKat the
     * translucent status flag is used.
     */
    @Override protected void setStatusBarTransparent() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView()
                .setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * On a finger-down outside the input bar, an open keyboard is closed and the event is
     * consumed, so the same tap does not also press the view underneath. Moves, ups and taps with
     * no keyboard open pass through.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideInput(inputView.getChatView(), ev)) {
                if (hideInputIfShown()) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * showEmojiPanel is called before the keyboard check. The result is true only when a keyboard
     * was open and got hidden, which dispatchTouchEvent uses to consume the touch.
     */
    public boolean hideInputIfShown() {
        inputView.showEmojiPanel();

        if (KeyboardUtil.isKeyboardShown(PostDetailActivity.this)) {
            KeyboardUtil.hideKeyboard(PostDetailActivity.this);
            return true;
        }
        return false;
    }

    /**
     * 判断是否在输入框以外
     */
    private boolean isTouchOutsideInput(View view, MotionEvent ev) {
        // Both the view bounds and the event use window coordinates. For a view at (0,1700) sized
        // 1080x200, a touch at (500,1800) is inside, and one at (500,1700) is outside because the
        // bounds are strict.
        int[] viewLocation = {0, 0};
        view.getLocationInWindow(viewLocation);
        int left = viewLocation[0];
        int top = viewLocation[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();
        return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
    }

    /**
     * Text returned for the AudioInterface single-tap prompt, telling the user to long-press to
     * comment.
     */
    @Override
    public String getSingleTabToast() {
        return "长按发评论";
    }

    /**
     * The WeakHandler is used only for delayed runnables, so no messages reach here.
     */
    @Override
    public void handleWeakMessage(Message msg) {
    }

    @Override
    protected boolean isSwipeBack() {
        return true;
    }

    /**
     * Kept as its own method so a subclass can supply a different CommentPresenter.
     */
    protected CommentPresenter buildPresenter() {
        return new CommentPresenter(this);
    }

    /**
     * A sent text comment is inserted at the top of the list, the input is cleared, and the count
     * is raised by addCommentToList.
     */
    @Override public void onTextCommentSent(CommentResp.CommentBean newComment) {
        Toaster.show(this, "评论成功～");
        inputView.clearInput();
        addCommentToList(newComment);
        LogReporter.getInstance()
            .reportEvent("square_post_detail_page_comment_succ", "", buildTrackingParams(post));
    }

    /**
     * A CodeThrowable carries its own message, which is shown as is. Any other failure gets the
     * generic network toast.
     */
    @Override public void showCommentSendError(Throwable throwable) {
        if (throwable instanceof CodeThrowable) {
            Toaster.show(this, throwable.getMessage());
        } else {
            Toaster.show(this, "网络异常，请稍候重试～");
        }
    }

    /**
     * Same as the text path, except the voice button label is reset instead of clearing the typed
     * text.
     */
    @Override
    public void onAudioCommentSent(CommentResp.CommentBean newComment) {
        Toaster.show(this, "评论成功～");
        inputView.resetVoiceText();
        addCommentToList(newComment);
        LogReporter.getInstance()
            .reportEvent("square_post_detail_page_audio_comment_succ", "", buildTrackingParams(post));
    }

    /**
     * Resets the voice button so a new recording can start, and reports the failure with the post
     * type and id.
     */
    @Override
    public void showAudioCommentError(Throwable throwable) {
        Toaster.show(this, "网络异常，请稍后重试~");
        inputView.resetVoiceText();

        Map<String, Object> attr = new HashMap<>();
        try {
            attr.put("post_type", post.getSource());
            attr.put("post_id", post.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogReporter.getInstance().reportEvent("landpage_audio_fail", "", attr);
    }

    /**
     * If comments are already shown, only the load-more footer switches to its error state. On an
     * empty list a full-width error footer replaces any earlier one, and tapping it reloads from
     * the first page.
     */
    @Override
    public void showCommentsLoadError() {
        hideLoadingDelayed();
        if (commentAdapter.getCount() > 0) {
            commentAdapter.pauseMore();
        } else {
            // Only one footer of this kind exists at a time, tracked in footerView.
            removeEmptyFooter();
            footerView = new RecyclerArrayAdapter.ItemView() {
                @Override
                public View onCreateView(ViewGroup parent) {
                    View view = LayoutInflater.from(PostDetailActivity.this)
                        .inflate(R.layout.square_comment_error_view, parent, false);
                    view.findViewById(R.id.tv_square_error)
                        .setOnClickListener(this::onRetryClick);
                    return view;
                }

                private void onRetryClick(View view) {
                    loadComments(true);
                }

                @Override
                public void onBindView(View headerView) {}
            };
            commentAdapter.addFooter(footerView);
        }
    }

    /**
     * A non-empty page removes the empty or error footer and appends its comments. An empty page
     * shows the empty footer only when the list has no items.
     */
    @Override
    public void showComments(CommentResp result) {
        if (result.getList() != null && result.getList().size() > 0) {
            removeEmptyFooter();
            recyclerView.showRecycler();
            commentAdapter.addAll(result.getList());
        } else if (commentAdapter.getCount() <= 0){
            showEmptyComments();
        }
        // has_more other than 1 ends paging once the list has items. With an empty list the empty
        // footer is shown instead.
        if (commentAdapter.getCount() > 0 && result.getHas_more() != 1) {
            commentAdapter.stopMore();
        }
        // The loading state is cleared 200 ms later through the handler, in both the data and the
        // empty case.
        hideLoadingDelayed();
    }

    /**
     * Sends the list position so the calling list can drop this row, then closes the page.
     */
    @Override
    public void onPostDeleted() {

        EventBus.getDefault().post(new PositionHolder(listPosition));

        finish();
    }

    /**
     * The comment is looked up at the position saved when the dialog opened. Deleting the last one
     * clears the adapter and shows the empty footer.
     */
    @Override
    public void onCommentDeleted(int position) {
        CommentResp.CommentBean comment =
            commentAdapter.getItem(position);
        commentAdapter.delete(comment);

        if (commentAdapter.getCount() <= 0) {
            commentAdapter.clear();
            showEmptyComments();
        }

        // The reply count goes down by one locally instead of being reloaded, so the header and
        // the calling list update at once.
        post.setReply_num(post.getReply_num() - 1);
        updateCommentCount();

        EventBus.getDefault().post(new PositionedBean(listPosition, post));
    }

    /**
     * A null result ends the page through showDetailLoadError. Otherwise the list row is synced,
     * then the page is bound and comments are loaded.
     */
    @Override
    public void showSquareDetail(ListBean list) {


        // Replaces any earlier post, including with null, before the null check.
        post = list;
        if (post == null) {
            showDetailLoadError();
        } else {
            EventBus.getDefault().post(new PositionedBean(listPosition, post));
            bindPostData();
            loadComments(true);
        }
    }

    /**
     * Closes the page only when no post is shown. If a post is already bound, the error is ignored
     * and the page stays.
     */
    @Override
    public void showDetailLoadError() {
        // Only a page with no post to show closes here.
        if (post == null) {
            Toaster.show("获取帖子详情失败～");
            finish();
        }
    }

    /**
     * Copies the server's liked flag and like count into the local post, refreshes the praise view
     * and syncs the list row.
     */
    @Override public void showLikeResult(LikeResp result) {
        post.setLiked(result.getLiked());
        post.setDigg_num(result.getDigg_num());
        updatePraiseAnimation();

        EventBus.getDefault().post(new PositionedBean(listPosition, post));
    }

    @Override public void showLikeError() {
        Toaster.show(this, "网络异常，请稍后重试");
    }

    /**
     * The new comment goes to index 0 and the list scrolls there. The reply count is raised by one
     * and pushed to the list row.
     */
    private void addCommentToList(CommentResp.CommentBean bean) {
        removeEmptyFooter();
        recyclerView.showRecycler();
        commentAdapter.add(bean, 0);
        recyclerView.scrollToPosition(0);
        post.setReply_num(post.getReply_num() + 1);
        updateCommentCount();

        EventBus.getDefault().post(new PositionedBean(listPosition, post));
    }

    /**
     * Waits 200 ms before dismissing the loading state. onDestroy clears the handler, so this
     * never runs after destruction.
     */
    private void hideLoadingDelayed() {
        handler.postDelayed(this::dismissDialog, 200);
    }

    /**
     * Switches the list from its progress view to the recycler and stops the loading animation.
     * Both are null-checked because this can run before findViews.
     */
    @Override
    protected void dismissDialog() {
        if (recyclerView != null) {
            recyclerView.showRecycler();
        }
        if (loadingLottie != null) {
            loadingLottie.cancelAnimation();
        }
    }

    /**
     * Replaces any existing footer with the empty-comments view.
     */
    private void showEmptyComments() {
        removeEmptyFooter();
        footerView = new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return LayoutInflater.from(PostDetailActivity.this)
                    .inflate(R.layout.square_comment_empty_view, parent, false);
            }

            @Override
            public void onBindView(View headerView) {}
        };
        commentAdapter.addFooter(footerView);
    }

    /**
     * Both arguments are ignored. This only shows the list's progress view and starts the loading
     * animation.
     */
    @Override
    protected void showDialog(boolean cancelable, boolean indeterminate) {

        if (recyclerView != null) {
            recyclerView.showProgress();
        }
        if (loadingLottie != null) {
            loadingLottie.playAnimation();
        }
    }

    /**
     * The post body is built when the adapter first creates this header. That is the point where
     * all post body fields, such as videoView and commentView, are assigned.
     */
    private void setupListHeader() {
        RecyclerArrayAdapter.ItemView headerView =
            new RecyclerArrayAdapter.ItemView() {
                @Override
                public View onCreateView(ViewGroup parent) {
                    View view =
                        LayoutInflater.from(PostDetailActivity.this)
                            .inflate(R.layout.square_comment_header, parent, false);
                    // Must run first, since every following line uses the fields it assigns.
                    findHeaderViews(view);

                    // The voice bar is shown only when the post has an audio entry with a
                    // non-empty file URL.
                    voiceView.setVisibility(View.GONE);
                    if (post != null) {
                        if (post.getContent() != null
                            && post.getContent().getAudio() != null
                            && !TextUtils.isEmpty(post.getContent().getAudio().getFile_url())) {
                            voiceView.setVisibility(View.VISIBLE);
                            int duration = post.getContent().getAudio().getDuration();
                            voiceView.setDuration(duration);
                            setAudioWidth(post.getContent().getAudio().getDuration(), voiceView);
                            voiceView.setOnClickListener(this::onVoiceClick);
                            // Reports the voice clip with style "auto" as soon as the header shows
                            // it. A tap later reports "clk".
                            trackAudioPlay(true);
                        }
                        if (post.getContent() != null) {
                            if (TextUtils.isEmpty(post.getContent().getText())) {
                                squareText.setVisibility(View.GONE);
                            } else {
                                squareText.setVisibility(View.VISIBLE);
                                squareText.setText(post.getContent().getText());
                            }
                        }

                        // These calls need the header fields, which is why they run here and not
                        // in bindPostData.
                        updateCommentCount();
                        refreshPraise();
                        refreshFlower();
                        updateShareCount();

                        // Flower and share are wired on every header creation. The like listener
                        // is set inside updatePraiseView.
                        flowerIcon.setOnClickListener(this::onFlowerClick);
                        shareView.setOnClickListener(this::onShareClick);

                        // Only the first topic is shown and used for navigation.
                        if (null != post && post.getContent() != null && post.getContent().getTopics() != null &&
                                !post.getContent().getTopics().isEmpty()) {
                            topicView.setText(post.getContent().getTopics().get(0).getTopic_title());
                            topicView.setVisibility(View.VISIBLE);
                        } else {
                            topicView.setVisibility(View.GONE);
                        }

                        // Reporting and navigation are in separate try blocks, so a reporting
                        // failure does not stop the topic page from opening. A post without topics
                        // just fails silently in the second block.
                        topicView.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                try {
                                    LogReporter.getInstance()
                                            .reportEvent("square_post_topic_tag_clk",
                                                    "post_detail_page", buildTrackingParams(post));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    TopicActivity.start(PostDetailActivity.this, post.getContent().getTopics().get(0).getTopic_id());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // 按帖子类型绑定内容：1 群聊语音，3 视频，7 图片，8 音乐
                        switch (post.getType()) {
                            // Type 1 shows the group chat card with its clip.
                            case 1:
                                bindGroupChat();
                                break;
                            // Type 3 shows the video player.
                            case 3:
                                bindVideoContent();
                                break;
                            // Type 7 shows the nine-image grid.
                            case 7:
                                bindImageContent();
                                break;
                            // Type 8 shows the music card. Any other type leaves the header with
                            // only its text, voice and action bar.
                            case 8:
                                bindMusicContent();
                                break;
                        }
                    }
                    return view;
                }

                // Toggles the post's own voice clip and reports the tap with style "clk".
                private void onVoiceClick(View view) {
                    toggleAudio(false);
                    trackAudioPlay(false);
                }

                // isRapidClick drops repeat taps, and a guest gets the login prompt and no request
                // is made.
                private void onFlowerClick(View v) {
                    if (CommonHelper.isRapidClick()) {
                        return;
                    }
                    // The prompt's success callback does nothing, so after logging in the user has
                    // to tap again.
                    if (checkLoginOrPrompt()) {
                        return;
                    }
                    // Repaints the flower from the current state. The new state arrives through
                    // showLikeResult after likePost.
                    refreshFlower();
                    //刷新红花数量
                    //请求点亮红花
                    ((CommentPresenter) mPresenter).likePost(post.getId(), post);
                }

                // Shares the post from the landing page source and reports the tap.
                private void onShareClick(View view) {
                    ShareHelper.getInstance().share(post, "landpage", PostDetailActivity.this);
                    LogReporter.getInstance()
                            .reportEvent("square_post_share_button_clk", "post_detail_page", buildTrackingParams(post));
                }

                // Shows the group card, sets the horn animation resources for the group clip, then
                // fills the admin icon, topic text, flower count and tag from group_chat when it
                // is present.
                private void bindGroupChat() {
                    commentGroup.setVisibility(View.VISIBLE);
                    voiceStatus.setAnimRight(R.drawable.anim_primary_horn);
                    voiceStatus.setRightIdle(R.drawable.primary_horn_left);

                    // Everything below needs group_chat. Without it the card stays visible with
                    // default contents, and only the click handlers are set.
                    if (post.getContent() != null && post.getContent().getGroup_chat() != null) {
                        if (post.getContent().getGroup_chat() != null &&
                                post.getContent().getGroup_chat().getTopic() != null) {
                            if (ImageLoader2.isContextAlive(PostDetailActivity.this)) {
                                GlideApp.with(PostDetailActivity.this).load(post.getContent().getGroup_chat().getGroup_admin_icon()).
                                        into(headerImage);
                            }
                            groupContent.setText(post.getContent().getGroup_chat().getTopic().getText());
                        }
                        if (post.getContent().getGroup_chat() != null) {
                            groupFlower.setText(getString(R.string.square_group_flower_num, post.getContent().getGroup_chat().getGroup_flower()));
                        }

                        if (ImageLoader2.isContextAlive(PostDetailActivity.this)) {
                            GlideApp.with(PostDetailActivity.this)
                                    .load(post.getContent().getGroup_chat().getTag_icon())
                                    .placeholder(R.drawable.square_chatroom_icon_chat_small)
                                    .into(groupTagIcon);
                        }

                        // Tag text is set even when the colours below are missing.
                        groupTag.setText(post.getContent().getGroup_chat().getTag_text());
                        try {
                            // Pending Glide work on the tag layout is cleared and its background
                            // removed first, so a failed or missing gradient leaves a plain
                            // background and not an old one.
                            Glide.with(groupTagLayout).clear(groupTagLayout);
                            groupTagLayout.setBackground(null);
                            String gsColor = post.getContent().getGroup_chat().getTag_start_color();
                            String geColor = post.getContent().getGroup_chat().getTag_end_color();
                            // Both colours must be present. Color.parseColor throws
                            // IllegalArgumentException on a bad value, which the catch swallows
                            // and leaves the background null.
                            if (!TextUtils.isEmpty(gsColor) && !TextUtils.isEmpty(geColor)) {
                                int sColor = Color.parseColor(gsColor);
                                int eColor = Color.parseColor(geColor);
                                GradientDrawable tagDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {sColor, eColor});
                                // The 4 dp corner radius is converted to pixels for the screen
                                // density.
                                tagDrawable.setCornerRadius(DensityUtil.dp2px(PostDetailActivity.this, 4.0F));
                                groupTagLayout.setBackground(tagDrawable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Tapping the card opens the group chat, and tapping the admin avatar toggles
                    // the group clip.
                    commentGroup.setOnClickListener(this::onGroupClick);
                    headerImage.setOnClickListener(this::onGroupHeaderClick);
                }

                // Opens the group chat with the post's content code and id as extra data. Any
                // failure, such as missing group data, is caught, and the click is still reported.
                private void onGroupClick(View view) {
                    if (post.getContent() != null) {
                        HashMap<String, String> map = new HashMap<>();
                        try {
                            map.put("post_type", "" + ContentTypeCodes.buildContentCode(post));
                            map.put("post_id", "" + post.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A failed start is caught so it does not skip the report below.
                        try {
                            ChatGroupFactory.getInstance().getChatManager()
                                    .start(PostDetailActivity.this, post.getContent().getGroup_chat().getGroup_id(),
                                            null, EMConstant.GroupChatSource.landpage, map, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    trackGroupChatClick();
                }

                // The admin avatar plays or stops the group clip, not the post's own voice.
                private void onGroupHeaderClick(View view) {
                    toggleAudio(true);
                }

                // Each source toggles on its own flag. Tapping the group clip while the post voice
                // plays reaches playAudio(true), whose stopAllMedia stops the other source first.
                private void toggleAudio(boolean groupFlag) {

                    try {
                        LogReporter.getInstance()
                            .reportEvent("square_audio_clk", "post_detail_page",
                                buildTrackingParams(post));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A tap on the clip that is playing stops it. A tap on an idle clip starts it.
                    if (groupFlag) {
                        if (isGroupPlaying) {
                            stopPlayback(true);
                            return;
                        }
                        playAudio(true);
                    } else {
                        if (isPlaying) {
                            stopPlayback(false);
                            return;
                        }
                        playAudio(false);
                    }
                }

                // Assigns the activity's post body fields from the inflated header. Methods
                // outside the header read these fields, so calling them before the header exists
                // would hit null views.
                private void findHeaderViews(View view) {
                    voiceView = view.findViewById(R.id.voice_view);
                    topicView = view.findViewById(R.id.tv_chat_topic);
                    squareText = view.findViewById(R.id.tv_square_text);
                    commentGroup = view.findViewById(R.id.rl_comment_group);
                    commentImageLayout = view.findViewById(R.id.cl_comment_image);
                    imageGrid = view.findViewById(R.id.view_image_widget);
                    imageTag = view.findViewById(R.id.tv_image_tag);
                    headerImage = view.findViewById(R.id.iv_header);
                    voiceStatus = view.findViewById(R.id.vs_voice);
                    groupContent = view.findViewById(R.id.tv_square_group_content);
                    groupTagLayout = view.findViewById(R.id.ll_group_tag);
                    groupTagIcon = view.findViewById(R.id.iv_group_tag_icon);
                    groupTag = view.findViewById(R.id.tv_group_tag);
                    groupFlower = view.findViewById(R.id.tv_group_flower);
                    videoContainer = view.findViewById(R.id.cl_comment_video);
                    videoView = view.findViewById(R.id.video_view);
                    videoProgress = view.findViewById(R.id.video_progressBar);
                    // The player drives its own progress bar, starts at full volume, and the bar
                    // stays hidden until the player shows it.
                    videoView.setProgressBar(videoProgress);
                    videoView.setVolume(1f);
                    videoProgress.setVisibility(View.GONE);
                    videoCover = view.findViewById(R.id.iv_square_video_cover);
                    flowerIcon = view.findViewById(R.id.iv_square_flower);
                    flowerCount = view.findViewById(R.id.tv_square_flower_count);
                    flowerLottie = view.findViewById(R.id.flower_lottie);

                    commentCount = view.findViewById(R.id.tv_square_comment);
                    praiseView = view.findViewById(R.id.tv_square_praise);
                    commentView = view.findViewById(R.id.tv_comment);
                    praiseLottie = view.findViewById(R.id.praise_lottie);
                    shareView = view.findViewById(R.id.tv_post_share);
                    errorView = view.findViewById(R.id.error);

                    musicSingView = view.findViewById(R.id.tv_music_sing);
                    musicTag = view.findViewById(R.id.tv_music_tag);
                    musicContainer = view.findViewById(R.id.cl_comment_music);
                    musicWidget = view.findViewById(R.id.view_music_widget);
                }

                // The header content is built once in onCreateView, so rebinding does nothing.
                @Override
                public void onBindView(View headerView) {}
            };
        // Added after setAdapter in setupCommentList. The header view, and with it all the fields
        // above, is created only when the adapter lays it out.
        commentAdapter.addHeader(headerView);
    }

    /**
     * Shows only the image block and hides the music, group and video blocks that share the
     * header.
     */
    private void bindImageContent() {
        musicSingView.setVisibility(View.GONE);
        commentGroup.setVisibility(View.GONE);
        commentImageLayout.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.GONE);

        // The grid is filled only when the post has an image list. Tapping an image only reports
        // the tap here, and the grid adapter handles the preview.
        if (post.getContent() != null && post.getContent().getImages() != null) {
            List<MessageResourceInfo> picList = post.getContent().getImages();
            NineGridViewClickAdapter adapter = new NineGridViewClickAdapter(this, picList);
            imageGrid.setAdapter(adapter.setClickCallBack(new NineGridViewClickAdapter.ClickCallBack() {
                @Override public void onItemClick(int position, MessageResourceInfo info) {
                    try {
                        LogReporter.getInstance().reportEvent("square_picture_clk", "post_detail_page", buildTrackingParams(post));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
        }

        // When the post came from a group chat, its topic is shown as a red-tinted source tag.
        // Otherwise the tag is hidden.
        if (post.getContent() != null && post.getContent().getGroup_chat() != null && post.getContent().getGroup_chat().getTopic() != null) {
            String tag = post.getContent().getGroup_chat().getTopic().getText();
            // Topics longer than 7 characters are cut to 7 plus "...", so "abcdefghij" becomes
            // "abcdefg...".
            if (tag != null && tag.length() > 7) {
                tag = tag.substring(0, 7) + "...";
            }
            SpannableStringBuilder nickBuilder = new SpannableStringBuilder();
            nickBuilder.append("来自群聊");
            // The colour span starts after the fixed prefix, so only " #topic#" is tinted red.
            int sPos = nickBuilder.length();
            nickBuilder.append(" #").append(tag).append("#");
            nickBuilder
                .setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.color_ff524e)), sPos,
                    nickBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            imageTag.setText(nickBuilder);
            imageTag.setVisibility(View.VISIBLE);
        } else {
            imageTag.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the group card, shows the video block, and when the post has video data wires the
     * player, sizes it and starts loading the stream.
     */
    private void bindVideoContent() {
        commentGroup.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);

        if (post.getContent() != null && post.getContent().getVideo() != null) {
            if (ImageLoader2.isContextAlive(this)) {
                // The player listeners are set only when ImageLoader2.isContextAlive passes. The
                // click handler below is set either way.
                videoView.setOnPreparedListener(this::onVideoPrepared);
                videoView.setOnInfoListener(this::onVideoInfo);
                videoView.setOnErrorListener(this::onVideoError);
                videoView.setOnCompletionListener(this::onVideoCompletion);
                // When the surface goes away the cover is shown again, so no empty frame is left.
                // onVideoInfo hides it again once rendering restarts.
                videoView.setSurfaceListener(new PlayerLifecycle() {
                    @Override
                    public void onSurfaceCreated() {

                    }

                    @Override
                    public void onSurfaceDestroyed() {
                        videoCover.setVisibility(View.VISIBLE);
                    }
                });

                // Player, cover and error views all get the same computed size, so they overlap
                // exactly.
                VideoData videoData = post.getContent().getVideo();
                int width = VideoLayoutUtil.computeItemWidth(this, videoData);
                int height = VideoLayoutUtil.computeItemHeight(this, videoData);

                ViewGroup.LayoutParams paramsPlayer = videoView.getLayoutParams();
                ViewGroup.LayoutParams paramsCover = videoCover.getLayoutParams();
                ViewGroup.LayoutParams paramsError = errorView.getLayoutParams();

                // The existing layout params objects are changed in place, without calling
                // setLayoutParams.
                paramsPlayer.width = width;
                paramsPlayer.height = height;
                paramsCover.width = width;
                paramsCover.height = height;
                paramsError.height = height;
                paramsError.width = width;

                // The cover is decoded at the player's size, with a black placeholder until it
                // loads.
                GlideApp.with(this)
                    .load(post.getContent().getVideo().getLogo())
                    .override(width, height)
                    .placeholder(R.color.color_000000)
                    .into(videoCover);

                // When the cache proxy exists, the player gets the proxy's URL for the stream so
                // playback goes through the cache. Otherwise the original play URL is used.
                HttpProxyCacheServer videoProxy = AppManger.getInstance().getM().getVideoProxy();
                if (videoProxy != null) {
                    String url = videoProxy.getProxyUrl(post.getContent().getVideo().getPlayUrl());
                    videoView.setVideoPath(url, false, post.getContent().getVid());
                } else {
                    videoView.setVideoPath(post.getContent().getVideo().getPlayUrl(), false, post.getContent().getVid());
                }

                // Reset for each binding. trackVideoOver adds this count of finished loops to the
                // fraction of the current loop.
                playCount = 0;
            }
            // Tapping the video opens the full-screen player.
            videoContainer.setOnClickListener(this::onVideoClick);
        }
    }

    /**
     * Runs each time the player becomes prepared. It reports a play and restarts the
     * effective-play timer.
     */
    private void onVideoPrepared(IMediaPlayer iMediaPlayer) {
        // The view has already set both channels to its volume, 0 while a voice clip plays.
        trackVideoPlay();
        scheduleEffectivePlay();
    }

    /**
     * Posted through the handler by onVideoInfo.
     */
    private void hideVideoCover() {
        videoCover.setVisibility(View.GONE);
    }

    private boolean onVideoInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // 视频开始渲染
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // The cover is hidden 64 ms after the first frame renders, through the handler, which
            // onDestroy clears.
            handler.postDelayed(this::hideVideoCover, 64);
        }
        return false;
    }

    /**
     * Shows the error view over the player. Returning false leaves the player's default error
     * handling in place.
     */
    private boolean onVideoError(IMediaPlayer iMediaPlayer, int what, int extra) {
        errorView.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Number of completed loops since the last bindVideoContent.
     */
    private int playCount;
    /**
     * Loops the video: each completion counts one loop, seeks to the start, plays again and
     * reports another play. The effective-play timer is not restarted here.
     */
    private void onVideoCompletion(IMediaPlayer iMediaPlayer) {
        playCount ++;
        iMediaPlayer.seekTo(0);
        iMediaPlayer.start();
        trackVideoPlay();
    }

    /**
     * Hands a one-item video list to the next screen through MemoryCache under "id_data_list",
     * then opens one of two player routes, both with play_source 9.
     */
    private void onVideoClick(View view) {
        List<VideoData> videoList = new ArrayList<>();
        videoList.add(post.getContent().getVideo());
        MemoryCache.getInstance().put("id_data_list", videoList);
        // The route depends on PackageChecker.isJarvis. The first route also records the landing
        // page as play source through PlaySourceTracker.
        if (PackageChecker.isJarvis()) {
            PlaySourceTracker.setSource("landpage", post.getId(), post.getType());
            ARouter.getInstance().build("/jarvis/video")
                .withInt("play_source", 9)
                .navigation();
        } else {
            ARouter.getInstance().build("/act/myVideo")
                    .withString("videoIndex", "0")
                    .withString("isOwner", "0")
                    .withLong("post_id", post.getId())
                    .withInt("play_source", 9).navigation();
        }
        LogReporter.getInstance()
            .reportEvent("square_video_clk", "post_detail_page", buildVideoParams());
    }

    /**
     * Shows the music card and sing button. A group chat source tag is shown when the post has a
     * group topic, and the song goes to the widget only when it has lyrics.
     */
    private void bindMusicContent() {
        musicSingView.setVisibility(View.VISIBLE);
        commentGroup.setVisibility(View.GONE);
        musicSingView.setOnClickListener(this::onMusicSingClick);
        musicContainer.setVisibility(View.VISIBLE);
        musicTag.setOnClickListener(this::onMusicTagClick);
        if (post.getContent() != null) {
            if (post.getContent().getGroup_chat() != null && post.getContent().getGroup_chat().getTopic() != null) {
                String tag = post.getContent().getGroup_chat().getTopic().getText();
                // Same 7-character cut as the image tag: "abcdefghij" becomes "abcdefg...".
                if (tag != null && tag.length() > 7) {
                    tag = tag.substring(0, 7) + "...";
                }
                SpannableStringBuilder nickBuilder = new SpannableStringBuilder();
                nickBuilder.append("来自群聊");
                int sPos = nickBuilder.length();
                nickBuilder.append(" #").append(tag).append("#");
                nickBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff524e)), sPos,
                        nickBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                musicTag.setText(nickBuilder);
            }
            if (post.getContent() != null && post.getContent().getSong() != null && post.getContent().getSong().getLyrics() != null) {
                musicWidget.setData(post.getContent().getSong());
            }
        }
    }

    /**
     * Starting a group chat with the song needs a logged-in user. A guest starts it from the login
     * success callback.
     */
    private void onMusicSingClick(View view) {
        if (!UserInfoManager.isLogin(PostDetailActivity.this)) {
            LoginManager2.getInstance()
                .setSource(EMConstant.LoginPageSource.landpage.toString())
                .loginWithDialog(PostDetailActivity.this, new LoginKey() {
                    @Override public void onLoginSuccess() {
                        startGroupChatWithSong();
                    }
                }).show();
        } else {
            startGroupChatWithSong();
        }

        buildSongParams();
    }

    /**
     * Opens the post's group chat with no extra data. The click is reported only if the start did
     * not throw.
     */
    private void onMusicTagClick(View view) {
        try {
            ChatGroupFactory.getInstance().getChatManager()
                .start(PostDetailActivity.this, post.getContent().getGroup_chat().getGroup_id(),
                    null, EMConstant.GroupChatSource.landpage, null, null);
            trackGroupChatClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the group chat carrying the song and the post type and id. A missing group or song is
     * caught.
     */
    private void startGroupChatWithSong() {
        try {
            ChatGroupFactory.getInstance().getChatManager()
                .start(PostDetailActivity.this, post.getContent().getGroup_chat().getGroup_id(),
                    null, EMConstant.GroupChatSource.landpage, buildMusicParams(),
                    post.getContent().getSong());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always redraws both the icon and the count.
     */
    private void refreshFlower() {
        updateFlower(true);
    }

    /**
     * withAnim only decides whether the icon is redrawn, gold when liked is 1 and red otherwise.
     * The count is always updated: zero shows the "send flower" label in regular grey, and any
     * other value the formatted number in bold red.
     */
    private void updateFlower(boolean withAnim) {
        if (withAnim) {
            final int drawableId =
                post.getLiked() == 1 ? R.drawable.square_list_flower_gold
                    : R.drawable.square_list_flower_red;
            Drawable d = getResources().getDrawable(drawableId);
            flowerIcon.setImageDrawable(d);
        }
        if (post.getDigg_num() == 0) {
            flowerCount.setText(getResources().getString(R.string.send_flower));
            flowerCount.setTypeface(Typeface.DEFAULT);
            flowerCount.setTextColor(getResources().getColor(R.color.square_color_999999));
        } else {
            flowerCount.setTypeface(Typeface.DEFAULT_BOLD);
            flowerCount.setText(StringUtil.formatLargeNum(post.getDigg_num()));
            flowerCount.setTextColor(getResources().getColor(R.color.square_color_ff524e));
        }
    }

    /**
     * Returns true when the user is a guest, after showing the login dialog. Callers then stop and
     * nothing is resumed after the login.
     */
    private boolean checkLoginOrPrompt() {
        if (!UserInfoManager.isLogin(this)) {
            LoginManager2.getInstance().setSource(
                EMConstant.LoginPageSource.landpage.toString()).loginWithDialog(
                this,new LoginKey() {
                    @Override public void onLoginSuccess() {

                    }
                }).setTitle("请登录").show();

            return true;
        }
        return false;
    }

    /**
     * The header count reads "评论（N）" when there are replies and the plain comment label otherwise,
     * while the action bar shows only the number. Both use formatCount, so 12345 replies show as
     * 1.2.
     */
    private void updateCommentCount() {
        String countText = getString(R.string.square_comment);
        if (post.getReply_num() > 0) {
            countText = "评论（" + formatCount(post.getReply_num()) + "）";
        }
        // commentCount is null-checked but commentView is not, so this must run after the header
        // exists.
        if (this.commentCount != null) {
            commentCount.setText(countText);
        }

        if (post.getReply_num() > 0) {
            this.commentView.setText(formatCount(post.getReply_num()));
        } else {
            commentView.setText(getString(R.string.square_comment));
        }

        // Tapping the comment count moves focus to the text input and hooks the keyboard
        // listeners.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                inputView.switchToTextInput();
                inputView.attachKeyboardListeners();
            }
        });
    }

    /**
     * Kept as the name the header uses for the first paint of the like state.
     */
    private void refreshPraise() {
        updatePraiseView();
    }

    /**
     * Called after a like result. A like plays the Lottie animation and then restores the static
     * view when it ends or is cancelled. An unlike goes straight to the static view.
     */
    public void updatePraiseAnimation() {
        if (post.getDigg_num() > 0) {
            praiseView.setText(formatCount(post.getDigg_num()));
        } else {
            praiseView.setText(AppManger.getInstance().getApp().getString(R.string.square_praise));
        }
        // Only a liked state plays the animation and posts a second list-row update, after the one
        // in showLikeResult.
        if (post.getLiked() == 1) {
            praiseLottie.setVisibility(View.VISIBLE);
            // Old listeners are removed before adding one, so repeated likes do not stack end
            // callbacks.
            praiseLottie.removeAllAnimatorListeners();
            praiseLottie.playAnimation();
            praiseLottie.addAnimatorListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {

                }

                // The restore is posted to the view's queue, not run inside the animator callback.
                @Override public void onAnimationEnd(Animator animation) {
                    praiseLottie.post(new Runnable() {
                        @Override public void run() {
                            updatePraiseView();
                        }
                    });
                }

                @Override public void onAnimationCancel(Animator animation) {
                    praiseLottie.post(new Runnable() {
                        @Override public void run() {
                            updatePraiseView();
                        }
                    });
                }

                @Override public void onAnimationRepeat(Animator animation) {

                }
            });
            // Sends the updated liked post to the calling list.
            EventBus.getDefault().post(new PositionedBean(listPosition, post));
        } else {
            updatePraiseView();
            praiseLottie.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the animation and shows the full like count with String.valueOf, or the praise label
     * at zero, with the red icon when liked is 1. It also sets the like click handler each time it
     * runs.
     */
    public void updatePraiseView() {

        praiseLottie.setVisibility(View.GONE);
        if (post.getDigg_num() > 0) {
            praiseView.setText(String.valueOf(post.getDigg_num()));
        } else {

            praiseView.setText(AppManger.getInstance().getApp().getString(R.string.square_praise));
        }

        if (post.getLiked() == 1) {
            praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.square_icon_like_red, 0,
                0, 0);
        } else {
            praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.square_icon_like, 0, 0, 0);
        }

        // A guest gets the login prompt and no like request. Otherwise likePost is sent and
        // showLikeResult later applies the server state.
        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (checkLoginOrPrompt()) return;
                ((CommentPresenter) mPresenter).likePost(post.getId(), post);
                LogReporter.getInstance().reportEvent("square_post_like_button_clk", "post_detail_page", buildTrackingParams(post));
            }
        });
    }


    /**
     * Shows the share count, formatted like the other counts, or the share label when it is zero.
     */
    private void updateShareCount() {
        String count = getString(R.string.square_share);
        if (post.getShare_num() > 0) {
            count = formatCount(post.getShare_num());
        }
        shareView.setText(count);
    }

    /**
     * Resets one source's playing flag and UI. For the post voice it also puts back the full clip
     * duration, or 0 when the post has no audio, so the bar shows its length again.
     */
    private void updateAudioState(boolean groupFlag) {
        int duration = 0;
        if (groupFlag) {
            isGroupPlaying = false;
            if (voiceStatus != null) {
                voiceStatus.stopAnimation(false);
                voiceStatus.setBackgroundResource(R.drawable.primary_horn_bg);
            }
        } else {
            isPlaying = false;
            if (voiceView != null) {
                voiceView.pause();
            }
            // Every step is null-checked because this also runs from onPause before the header may
            // exist.
            if (post != null && post.getContent() != null && post.getContent().getAudio() != null) {
                duration = post.getContent().getAudio().getDuration();
            }

            if (voiceView != null) {
                voiceView.setDuration(duration);
            }
        }
    }

    /**
     * Never returns null. A post without content gives an empty map, and a failure part way keeps
     * the entries already added. Only the first topic id is added.
     */
    public Map<String, Object> buildTrackingParams(ListBean list) {
        Map<String, Object> map = new HashMap<>();
        if (list.getContent() != null) {
            try {
                map.put("post_type", list.getSource());
                map.put("post_id", list.getId());
                map.put("author_id", list.getUid());

                if (list.getContent().getTopics() != null && !list.getContent().getTopics().isEmpty()) {
                    map.put("topic_id", list.getContent().getTopics().get(0).getTopic_id());
                }

            } catch (Exception e) {
            }
        }
        return map;
    }

    /**
     * Stopping either source stops the shared AudioPlayer and puts the video back to full volume,
     * so stopping the group clip also ends the post voice if that is what the player holds.
     */
    public void stopPlayback(boolean groupFlag) {
        if (!groupFlag) {
            clearPlaybackState();
        }
        updateAudioState(groupFlag);
        // The player is a shared instance, so this stops whatever it is playing, including sources
        // started elsewhere.
        AudioPlayer.getInstance().stop();

        // Undoes the mute from playAudio.
        if (videoView != null) {
            videoView.setVolume(1f);
        }
        completionFlag = 0;
    }

    /**
     * Set to 0 when voice playback starts or stops, and set to 1 by onComplete just before
     * stopPlayback runs.
     */
    private int completionFlag;
    /**
     * Stops everything, marks the chosen source as playing, mutes the video, releases the player
     * and starts the clip. The group clip uses the topic audio URL with duration 0, and the post
     * voice uses its file URL and duration.
     */
    private void playAudio(boolean groupFlag) {
        // Must run before the new flags are set, because it calls stopPlayback on both sources and
        // would clear them.
        stopAllMedia();
        String uri = null;
        int duration = 0;
        if (groupFlag) {
            isGroupPlaying = true;
            voiceStatus.startAnimation(false);
            voiceStatus.setBackgroundResource(R.drawable.primary_horn_bg);
        } else {
            completionFlag = 0;
            isPlaying = true;
            voiceView.play();
        }
        // The video is muted while a clip plays. stopPlayback restores volume 1.
        videoView.setVolume(0f);
        // Any earlier playback is released before the new play call.
        AudioPlayer.getInstance().release();
        try {
            // Missing group or audio data is caught, leaving uri null and duration 0 for the play
            // call.
            if (groupFlag) {
                uri = post.getContent().getGroup_chat().getTopic().getAudio();
            } else {
                uri = post.getContent().getAudio().getFile_url();
                duration = post.getContent().getAudio().getDuration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogReporter.getInstance()
            .reportEvent("square_audio_play", "post_detail_page", buildTrackingParams(post));

        // The listener captures groupFlag, so each callback acts on the source this call started.
        AudioPlayer.getInstance().play(uri, duration, new AudioPlayerListener() {

            @Override public void onPlay() {

            }

            // A playback error resets that source's state and shows a network toast.
            @Override public boolean onError() {
                stopPlayback(groupFlag);
                Toaster.show(PostDetailActivity.this, "网络异常，请稍后重试");
                return false;
            }

            // Only the post voice shows a duration. A negative value reported by the player is
            // shown as 0.
            @Override public void onDuration(int duration) {
                if (groupFlag) return;
                if (duration < 0) {
                    voiceView.setDuration(0);
                } else {
                    voiceView.setDuration(duration);
                }
            }

            @Override public void onBuffer() {

            }

            @Override public void onSeekComplete(long mLastReportedPosition) {

            }

            // Natural completion resets the source like a manual stop, so the next tap plays it
            // again.
            @Override public void onComplete() {
                if (!groupFlag) completionFlag = 1;
                stopPlayback(groupFlag);
            }

            @Override public void onRelease() {

            }

            @Override public void onVideoSizeChanged(int width, int height) {

            }
        });
    }

    /**
     * Width grows by 75 dp per minute of audio from a 116 dp base, without a cap. 30 s gives 30000
     * / 60000 * 75 + 116 = 153.5 dp, and 60 s gives 191 dp, converted to pixels.
     */
    private void setAudioWidth(long duration, View view) {
        float audioDuration = duration * 1000;
        float dp = audioDuration / 60000 * 75 + 116;
        int width = DensityUtil.dp2px(this, dp);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    private void clearPlaybackState() {
    }

    @Override public void onCommentDeleteFailed(int position) {

    }

    @Override public void onPostDeleteFailed() {

    }


    /**
     * Removes whichever empty or error footer is tracked and forgets it, so the next one can be
     * added cleanly.
     */
    private void removeEmptyFooter() {
        if (footerView != null) {
            commentAdapter.removeFooter(footerView);
            footerView = null;
        }
    }

    /**
     * Time of the last onResume. totalPlayTime adds up each resumed stretch in milliseconds and is
     * reported in seconds by trackQuit.
     */
    private long resumeTime;
    private long totalPlayTime;

    /**
     * Resumes the video if the header has created it.
     */
    @Override protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();

        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * Adds this visible stretch: resumed at 1000 ms and paused at 61000 ms adds 60000 ms. All
     * audio stops and the video pauses.
     */
    @Override protected void onPause() {
        super.onPause();
        totalPlayTime +=(System.currentTimeMillis() - resumeTime);
        stopAllMedia();
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Stops the post voice, the group clip and any voice comment playing in the adapter.
     */
    public void stopAllMedia() {
        stopPlayback(false);
        stopPlayback(true);
        if (null != commentAdapter) {
            commentAdapter.stopAudio();
        }
    }

    /**
     * Clears the recorder callback, releases the player, detaches the presenter, reports the quit,
     * then clears every pending handler runnable before the base teardown.
     */
    @Override protected void onDestroy() {
        MediaControl.getInstance().setCallBListen(null);
        AudioPlayer.getInstance().release();
        ((CommentPresenter) mPresenter).detachView();
        trackQuit();
        // Drops the pending loading dismiss, cover hide and effective-play check, which all touch
        // views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Reports a video play with the video parameters. It runs on prepare and on each loop.
     */
    private void trackVideoPlay() {
        LogReporter.getInstance().reportEvent("square_video_play", "post_detail_page", buildVideoParams());
    }

    /**
     * Fires after the configured delay and reports an effective play only if the video is still
     * playing then.
     */
    private Runnable effectivePlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (!videoView.isPlaying()) {
                return;
            }
            LogReporter.getInstance().reportEvent("square_effective_play", "post_detail_page", buildVideoParams());
        }
    };

    /**
     * The pending check is removed first, so a second prepare restarts the timer and the event is
     * not reported twice.
     */
    private void scheduleEffectivePlay() {
        // The configured value is multiplied by 1000 to get the postDelayed delay in milliseconds.
        handler.removeCallbacks(effectivePlayRunnable);
        handler.postDelayed(effectivePlayRunnable, ClientConfig.getEffectivePlay(AppManger.getInstance().getApp()) * 1000);
    }

    /**
     * Reports how much was watched: loops plus the fraction of the current loop, and the current
     * position in seconds.
     */
    private void trackVideoOver() {
        Map<String, Object> param = buildVideoParams();
        try {
            // The fraction is rounded to two places. With 2 loops and position 15000 of 60000 ms,
            // this gives 2 + 0.25 = 2.25.
            double completionCount =
                playCount + (double) Math.round((double) videoView.getCurrentPosition() / videoView.getDuration() * 100.0) / 100.0;
            param.put("play_cnts", completionCount);
            // Position in milliseconds divided by 1000, so 15000 ms is reported as 15.
            param.put("duration", videoView.getCurrentPosition()/1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogReporter.getInstance().reportEvent("square_video_over", "post_detail_page", param);
    }

    /**
     * Reports a voice play with the post and message ids. auto selects the "auto" style used at
     * header bind and otherwise "clk".
     */
    private void trackAudioPlay(boolean auto) {
        Map<String, Object> param = new HashMap<>();
        try {
            param.put("post_type", post.getSource());
            param.put("post_id", post.getId());
            param.put("audio_author_id", post.getUid());
            param.put("au_message_id", post.getMsg_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The style is passed as the event's second argument.
        String style = auto ? "auto" : "clk";
        LogReporter.getInstance().reportEvent("landpage_audio_play", style, param);
    }

    /**
     * Reports leaving the page with the total time in seconds from the resume and pause timing.
     */
    private void trackQuit() {
        Map<String, Object> param = new HashMap<>();
        try {
            param.put("post_type", ContentTypeCodes.buildContentCode(post));
            param.put("post_id", post.getId());
            param.put("duration", totalPlayTime / 1000);
            param.put("author_id", post.getUid());
            param.put("au_message_id", post.getMsg_id());

            // Added last, so a post without audio still sends every field before it.
            param.put("au_duration", post.getContent().getAudio().getDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogReporter.getInstance().reportEvent("landpage_quit", "", param);
    }

    private void buildSongParams() {

        Map<String, Object> param = new HashMap<>();
        try {
            param.put("style", "landpage");
            param.put("post_type", ContentTypeCodes.buildContentCode(post));
            param.put("post_id", post.getId());

            param.put("item_id", post.getContent().getSong().getId());

            param.put("group_id", post.getContent().getGroup_chat().getGroup_id());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a group chat open with the content code, post id and group id. Missing group data
     * leaves that entry out.
     */
    private void trackGroupChatClick() {
        Map<String, Object> param = new HashMap<>();
        try {
            param.put("post_type", ContentTypeCodes.buildContentCode(post));
            param.put("post_id", post.getId());
            param.put("group_id", post.getContent().getGroup_chat().getGroup_id());
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogReporter.getInstance().reportEvent("group_chat_clk", "landpage", param);
    }

    /**
     * The shared menu opens in type 0 with category 24 for a post or 27 for a comment, and the id
     * passed as the target.
     */
    public void showReportDialog(boolean isPost, long id) {
        //举报（类别 24: 帖子，27: 评论）
        dialogBuilder.setType(0)
            .setCategory(isPost ? 24 : 27)
            .setVideoId(id)
            .setListener(actionListener)
            .show(getSupportFragmentManager());
    }

    /**
     * Saves the target before showing the menu, because actionListener reads it when the delete is
     * confirmed. For a post the saved values are unused, since the post is deleted by its own id.
     */
    public void showDeleteDialog(boolean isPost, long id, int pos) {
        targetCommentId = id;
        commentPosition = pos;
        //删除
        dialogBuilder.setType(1)
            .setCategory(isPost ? 24 : 27)
            .setListener(actionListener)
            .show(getSupportFragmentManager());
    }

    /**
     * Turns the menu's confirmed delete into the matching presenter call. Report and cancel need
     * nothing here.
     */
    private ReportMenu.OnReportListener actionListener = new ReportMenu.OnReportListener() {
        // Category 24 deletes the page's post, which ends in onPostDeleted. Category 27 deletes
        // the saved comment, which ends in onCommentDeleted.
        @Override public void onDelete(int category) {
            if (category == 24) {
                ((CommentPresenter) mPresenter).deletePost(post.getId());
            } else if (category == 27) {
                ((CommentPresenter) mPresenter).deleteComment(targetCommentId, commentPosition);
            }
        }

        @Override public void onReport(int category, long id) {

        }

        @Override public void onCancel(int category) {

        }
    };

    /**
     * Builds the video event parameters. The video id is sent under both "vid" and "cid", and the
     * first topic id is added when present. A failure keeps the entries added before it.
     */
    private Map<String, Object> buildVideoParams() {
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("post_type", post.getSource());
            map.put("post_id", post.getId());
            map.put("vid", post.getContent().getVideo().getVid());
            map.put("category_id", post.getContent().getVideo().getCategoryId());
            map.put("author_id", post.getUid());
            map.put("cid", post.getContent().getVideo().getVid());
            if (post.getContent().getTopics() != null && !post.getContent().getTopics().isEmpty()) {
                map.put("topic_id", post.getContent().getTopics().get(0).getTopic_id());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Group chat extras for the song path, with the values turned into strings because the chat
     * start takes a string map.
     */
    private HashMap<String, String> buildMusicParams() {
        HashMap<String, String> map = new HashMap<>();
        try {
            map.put("post_type", "" + post.getSource());
            map.put("post_id", "" + post.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * A video post reports how much was watched each time the page stops, using the loop count and
     * the player's current position.
     */
    @Override protected void onStop() {
        super.onStop();
        // 3: 视频帖子
        if (post != null && post.getType() == 3){
            trackVideoOver();
        }
    }
}
