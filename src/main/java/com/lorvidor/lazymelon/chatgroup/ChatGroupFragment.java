/*
 * Runs one group chat room screen. It reads a group id and optional group info from its arguments
 * and builds the input bar, the bottom pop-ups and a recent-reply list. It then loads history and
 * group details through ChatManager, and a child list component shows the messages. Startup runs
 * initData, onGroupInfoMount, initChatData and fetchGroupData in that order, and fetchGroupData
 * posts four follow-up tasks. Incoming messages are filtered by type in refresh, outgoing ones all
 * pass through sendMessage, and sends made while logged out are parked and replayed after login.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.adapter.ChatAdapter;
import com.lorvidor.lazymelon.chatgroup.define.ChatListCallback;
import com.lorvidor.lazymelon.chatgroup.define.ChatListComponent;
import com.lorvidor.lazymelon.chatgroup.define.ChatListConfig;
import com.lorvidor.lazymelon.chatgroup.error.ChatGroupBlockException;
import com.lorvidor.lazymelon.chatgroup.error.ChatGroupNotExistException;
import com.lorvidor.lazymelon.chatgroup.error.ErrorReport;
import com.lorvidor.lazymelon.chatgroup.fragment.ChatGroupFuncFragment;
import com.lorvidor.lazymelon.chatgroup.fragment.ChatListCellFragment;
import com.lorvidor.lazymelon.chatgroup.fragment.ChatProxyProvider;
import com.lorvidor.lazymelon.chatgroup.im.RongClientError;
import com.lorvidor.lazymelon.chatgroup.im.RoomData;
import com.lorvidor.lazymelon.chatgroup.log.GroupAudioMessageResent;
import com.lorvidor.lazymelon.chatgroup.log.GroupChat;
import com.lorvidor.lazymelon.chatgroup.log.GroupChatFail;
import com.lorvidor.lazymelon.chatgroup.log.GroupManage;
import com.lorvidor.lazymelon.chatgroup.log.GroupMessageSent;
import com.lorvidor.lazymelon.chatgroup.log.GroupMessageSentFail;
import com.lorvidor.lazymelon.chatgroup.log.GroupMessageSentSuccess;
import com.lorvidor.lazymelon.chatgroup.log.GroupRoomQuit;
import com.lorvidor.lazymelon.chatgroup.log.LeftGroup;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.chatgroup.model.ChatRoom;
import com.lorvidor.lazymelon.chatgroup.model.ChatRoomConfig;
import com.lorvidor.lazymelon.chatgroup.model.ChatWelcomeCommand;
import com.lorvidor.lazymelon.chatgroup.model.EditUserInfoTag;
import com.lorvidor.lazymelon.chatgroup.model.KickResult;
import com.lorvidor.lazymelon.chatgroup.model.MsgDetailResponse;
import com.lorvidor.lazymelon.chatgroup.model.QuitChatGroupEvent;
import com.lorvidor.lazymelon.chatgroup.model.RecommondUserInfoData;
import com.lorvidor.lazymelon.chatgroup.model.RedPacketBanner;
import com.lorvidor.lazymelon.chatgroup.model.ReplyMsg;
import com.lorvidor.lazymelon.chatgroup.model.ReplyResult;
import com.lorvidor.lazymelon.chatgroup.model.SecurityResp;
import com.lorvidor.lazymelon.chatgroup.model.UnreadLikes;
import com.lorvidor.lazymelon.chatgroup.model.UserOptionData;
import com.lorvidor.lazymelon.chatgroup.model.chat_msg.ChatGroupMsg;
import com.lorvidor.lazymelon.chatgroup.view.ChatGroupLayout;
import com.lorvidor.lazymelon.chatgroup.view.ChatViewReply;
import com.lorvidor.lazymelon.chatgroup.view.RecentFlowerView;
import com.lorvidor.lazymelon.chatgroup.view.WelcomeLayout;
import com.lorvidor.lazymelon.chatgroup.view.groupbtoomview.EditUserInfoView;
import com.lorvidor.lazymelon.chatgroup.view.groupbtoomview.GroupBottomViewManager;
import com.lorvidor.lazymelon.chatgroup.view.groupbtoomview.IBottomPopView;
import com.lorvidor.lazymelon.chatgroup.view.groupbtoomview.SpeakGuideView;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.KeyboardUtil;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.eventbus.TitleEvent;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.square_ugc.music.MusicPanelPresenter;
import com.lorvidor.lazymelon.square_ugc.music.MusicPanelView;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.uikit.app.BaseMVPActivity;
import com.lorvidor.lazymelon.uikit.dialog.AlertDialogHelper;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.DialogHelper;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.JsonUtils;
import com.lorvidor.lazymelon.util.PermissionUtil;
import com.lorvidor.lazymelon.util.UriPathUtils;
import com.lorvidor.lazymelon.util.database.redpacket.RedPacketManager;
import com.zalretor.android.foundation.ServiceFetcher;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.audio.AudioInterface;
import com.zalretor.audiorecord.MediaControl;
import com.zalretor.comment.AnimatorListenerWrapper;
import com.zalretor.comment.eventbus.ChatGroupJoinFailEvent;
import com.zalretor.comment.eventbus.WishAudioUploadFinishEvent;
import com.zalretor.emoji.ChatInputCallback;
import com.zalretor.emoji.ChatInputView;
import com.zalretor.emoji.callback.AppClickListener;
import com.zalretor.emoji.data.AppBean;
import com.zalretor.emoji.data.EmojiEntity;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.LoginManager2;
import com.zalretor.record.view.MainFeedRecordStatusView;
import com.zalretor.share.WxSharePopup;
import com.yanzhenjie.permission.AndPermission;
import com.zhihu.matisse.Matisse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import top.zibin.luban.Luban;

/**
 * ChatManager, GroupBottomViewManager, the input view and the child fragments all call back into
 * this one instance. getChatGroupFuncFragment and getOnBottomPopListener both return this, so
 * those callbacks also end up here.
 */
public class ChatGroupFragment extends BaseFragment<ChatManager> implements IChatGroupBusiness, IMMessageHandler, OnBottomPopListener,
        ChatAdapter.OnSendListener, ChatProxyProvider, GroupBottomViewManager.BottomViewManagerListener,
        MusicPanelView, AudioInterface {
    /**
     * Assigned in the static initializer at the end of the class, from the simple class name.
     */
    public static final String TAG;
    private static final String IMAGE_FILE_LOCATION =
            "file:///" + Environment.getExternalStorageDirectory().getPath();
    /**
     * REQUEST_CODE_ALBUM and REQUEST_CODE_CAPTURE are the only codes onActivityResult branches on.
     * For any other code the path stays null.
     */
    private static final int REQUEST_CODE_ALBUM = 1000;
    public static final int REQUEST_CODE_CAPTURE = 1001;
    public static final int REQUEST_CODE_PICK = 1002;
    /**
     * These argument keys are read by assignArgument and onLoadingFinish. They carry the group id
     * (required), the serialized group info, a logging params map, a shared Music and a message id
     * to open in reply mode.
     */
    private static final String ARG_DATA_VIDEO_DATA = "xgroup_video_data";
    private static final String ARG_DATA_VIDEO_ENTITY = "xgroup_video_entity";
    private static final String ARG_DATA_VIDEO_PARAM = "xgroup_video_params";
    private static final String ARG_DATA_VIDEO_MUSIC = "xgroup_video_music";
    private static final String ARG_DATA_VIDEO_REPLY = "xgroup_video_reply";
    /**
     * How long a first-visit speak guide stays up before handleTips dismisses it. It is only
     * dismissed if it is still the current bottom view at that point.
     */
    private static final int WELCOME_DELAY_MILLIS = 6000;
    /**
     * These are the what codes for the handler field. Each is sent with a delay, so
     * removeCallbacksAndMessages(null) in onDestroyView cancels any that are still pending.
     */
    private static final int MSG_HINTS = 10010;
    private static final int MSG_SHOW_EDIT_USRINFO_POP = 10011;
    private static final int MSG_SHOW_SAY_HELLO_POP = 10012;
    /**
     * Argument key for the GroupChatSource enum. source.name() is called on the entry, duration,
     * error and lyric-panel paths, so this argument must be present.
     */
    private static final String SOURCE = "SOURCE";
    private EMConstant.GroupChatSource source;
    private ChatGroupLayout chatGroupLayout;
    private RecentFlowerView recentFlower;
    public WelcomeLayout welcomeLayout;
    private LottieAnimationView lottieAnimationView;
    private WxSharePopup wxSharePopupWindow;
    private LinearLayout llRecentReply;
    public RecyclerView rvRecent;
    private View llPageTurning;
    private View replyPrivous;
    private Button replyNext;
    private TextView replyTitle;
    private View replyBg;
    private ViewGroup chatContainer;
    private RelativeLayout rlAnim;
    private View recentReply;
    /**
     * Logging parameters taken from the ARG_DATA_VIDEO_PARAM argument in onLoadingFinish. Until
     * then the field is null. It is passed to room-quit logging and to popLyricPanel.
     */
    private HashMap<String, String> params;
    public View rlLyricBg;
    /**
     * Set in assignArgument. onBackPressed uses it to report whole seconds spent in the group.
     */
    long enterTime;
    /**
     * True while the single-message reply panel is open. dispatchTouchEvent and
     * onWishAudioRecordFinish branch on it.
     */
    private boolean replyMode;
    /**
     * True while the recent-reply card list is shown. It is set by popRecentReply and cleared by
     * dissmisRecentReply.
     */
    private boolean recentReplyMode;
    public View panelContainer;
    private MainFeedRecordStatusView mainFeedRecordStatusView;
    private RelativeLayout recordView;
    private RelativeLayout rlReplyContainer;
    private FrameLayout flReplyInfoContainer;
    private View ivReplyClose;
    private ChatViewReply chatViewReply;
    /**
     * The message a voice recording will answer. handlePopReply sets it, and refreshReplyData sets
     * it to the original message. dismissReply clears it.
     */
    private ChatMessage replyMsg;
    /**
     * Start of the current foreground stretch, in milliseconds. Zero means the stretch has already
     * been reported by drainDuration.
     */
    private long enterGroupTime;
    /**
     * Static single-thread executor that sendMessage subscribes on. Sends from every instance of
     * this fragment run one at a time, in the order they were subscribed.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Starts as a no-op component so that scroll, inactive and other calls made before group info
     * arrives do nothing. onGroupInfoMount replaces it with the real list.
     */
    private ChatListComponent chatListComponent = new DummyChatListComponent();
    private ChatAdapter chatAdapter;
    /**
     * Set when a login dialog is started from this screen and reset by the third task posted in
     * fetchGroupData. It is only read in the onStart log line.
     */
    private boolean isLogin;
    /**
     * Toggled by onResume and onPause. handleMessage drops incoming batches while it is false, and
     * fetchLike only shows the flower pop while it is true.
     */
    private boolean isResume;
    /**
     * Voice recording parked while the user logs in. maybeResend sends it after the post-login
     * refetch and then clears both fields.
     */
    private String resendPath;
    private int resendDuration;
    /**
     * Uses the Looper of the thread that constructs the fragment. handleMessage hops onto that
     * thread through this handler. The three delayed codes open the speak guide, the edit-info pop
     * and the say-hello pop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HINTS:
                    showSpeakGuideView();
                    break;
                case MSG_SHOW_EDIT_USRINFO_POP:
                    showEditUserInfoPop();
                    break;
                case MSG_SHOW_SAY_HELLO_POP:
                    chatProxy.requestPersonalInfoPop();
                    break;
            }
        }
    };
    /**
     * Music passed in the arguments. It opens the lyric panel once group data has loaded.
     */
    private Music sharedMusic;
    public ChatInputView chatInputView;
    /**
     * Style tag of the last text send, such as "chat" or "hi". The send-result logging in
     * sendMessage reads it after the network round trip, so a later send can overwrite it first.
     */
    private String textStyle = "chat";
    /**
     * Room configuration from fetchConfig. It stays null until that request succeeds, and
     * showSpeakGuideView checks for null before reading the greeting text.
     */
    private ChatRoomConfig chatRoomConfig;
    /**
     * Set by the third runnable posted in fetchGroupData, once the first two have run. It is only
     * read in the onStart log line.
     */
    private boolean renderFinish;
    /**
     * Message id from the arguments. The last runnable in fetchGroupData opens it in reply mode
     * once and then nulls it, so a later refetch fetches recent replies instead.
     */
    private String outsideReplyMessageId;
    private Call<BaseRsp> videoOneCall;

    /**
     * Null-object list component. Every mutator does nothing, and every query returns an empty,
     * false or null answer, so calls made before onGroupInfoMount are harmless.
     */
    private static class DummyChatListComponent implements ChatListComponent {
        @Override
        public void initialize(ChatListConfig config) {

        }

        @Override
        public void setChatProxyProvider(ChatProxyProvider provider) {

        }

        @Override
        public void setSource(String source) {

        }

        @Override
        public void flush() {

        }

        @Override
        public void onPlay() {

        }

        @Override
        public void active() {

        }

        @Override
        public void inactive() {

        }

        @Override
        public void addEventListener(ChatListCallback listener) {

        }

        @Override
        public void removeEventListener(ChatListCallback listener) {

        }

        @Override
        public void clearEventListener() {

        }

        @Override
        public String getSource() {
            return null;
        }

        @Override
        public void recall(long id) {

        }

        @Override
        public int getSize() {
            return 0;
        }

        @Override
        public void recall(List<String> ids) {

        }

        @Override
        public void scrollBottom() {

        }

        @Override
        public void scrollToMessage(ChatMessage message) {

        }

        @Override
        public void maybeAutoPlay() {

        }

        @Override
        public List<ChatMessage> dumpMessageList() {
            // Returns a new empty list, so callers can iterate over it without a null check.
            return new ArrayList<>();
        }

        @Override
        public void append(List<ChatMessage> data, boolean scrollToBottom, boolean isBreakChain) {

        }

        @Override
        public void finishLoadMore() {

        }

        @Override
        public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {

        }

        @Override
        public boolean isEmpty() {
            // Reports empty, which matches the nothing-stored behavior of append.
            return true;
        }

        @Override
        public void update(ChatMessage message) {

        }

        @Override
        public boolean updateImage(ChatMessage message) {
            // Returns false, so refresh treats every message as new instead of as an in-place
            // image update.
            return false;
        }

        @Override
        public void onBuffer() {

        }

        @Override
        public void refresh() {

        }
    }

    /**
     * Exposes the group id read from the arguments. It is null when the fragment has no arguments.
     */
    public String getmGroupId() {
        return mGroupId;
    }

    /**
     * Package-private. It is set only by assignArgument and is compared against each incoming
     * message's to field in refresh.
     */
    String mGroupId;

    public ChatProxy getChatProxy() {
        return chatProxy;
    }

    /**
     * Starts as the no-op DummyChatProxy. onGroupInfoMount swaps in ChatGroupProxy, so proxy calls
     * made before that, for example a queued say-hello message, do nothing.
     */
    private ChatProxy chatProxy = new DummyChatProxy();

    public ChatListComponent getChatListComponent() {
        return chatListComponent;
    }

    private IChatGroupErrorCallback chatGroupErrorCallback;
    private ChatGroupFuncFragment chatGroupFuncFragment;
    private boolean isRedBannerShowed;
    /**
     * Replies addressed to the current user that have not been read yet, newest first. refresh
     * adds to the head, and readReply removes entries.
     */
    private List<ChatMessage> unreadReplyChatMsg = new ArrayList<>();
    /**
     * Replies already read. refresh checks this list, so a message that is delivered again is not
     * re-added to the unread list.
     */
    private List<ChatMessage> readReplyChatMsg = new ArrayList<>();

    private RelativeLayout rlBottomPopRoot;
    /**
     * Position in the recent-reply list shown by popRecentReply. The previous and next buttons
     * keep it within 0 to size-1 through their enabled state.
     */
    private int currentIndex;
    private GroupBottomViewManager groupBottomViewManager;
    private ChatGroup.GroupInfosBean groupInfosBean;
    /**
     * The two values of chatMsgScene. SCENE_EDIT_USER_INFO changes the logging label to "date" and
     * routes a sent voice message into onEditUserInfoPopDismiss.
     */
    public final int SCENE_CHAT = 0;
    public final int SCENE_EDIT_USER_INFO = 1;
    /**
     * Set to SCENE_EDIT_USER_INFO when the edit-info pop shows and back to SCENE_CHAT in
     * onEditUserInfoPopDismiss. onWishAudioRecordFinish copies it onto outgoing voice messages.
     */
    private int chatMsgScene = SCENE_CHAT;

    /**
     * Holds the banned dialog while it is on screen. popBannedDialog returns early while this is
     * non-null, so repeated checkBanned calls do not stack dialogs.
     */
    DialogFragment dialogFragment;
    /**
     * True until the first non-empty batch is appended. The batch that first fills the list,
     * usually history, does not vibrate, and every later batch does.
     */
    private boolean mFirstJoinChat = true;
    /**
     * Text parked while the user logs in. maybeResend sends it after the post-login refetch,
     * clears the input, and resets textStyle to "chat".
     */
    private String resendText;
    /**
     * Camera output target. doCapture replaces it with a fresh name before each capture, and
     * onActivityResult reads it back.
     */
    private Uri photoUriTmp = Uri.parse(IMAGE_FILE_LOCATION + "/" + "tempChatGroupCamera");
    private long lastReceiveRecallMsgTime = 0L; // 上一次收到消息撤回通知的时间
    /**
     * One hour in milliseconds (1000 × 60 × 60 = 3,600,000). isShowTime uses it to space out
     * recall-warning pops.
     */
    private static final long INTERVAL_MSG_WARNING_SHOW = 1000 * 60 * 60;

    @Override
    protected ChatManager createPresenter() {
        // mPresenter is whatever ChatManager.get() returned at creation. The rest of the class
        // also calls ChatManager.get() directly.
        return ChatManager.get();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_main_chat_group;
    }

    @Override
    public void initData() {
        applyFileProvider();
        // Registers the quit and join-fail subscribers. onDestroyView unregisters them.
        EventBus.getDefault().register(this);
        // assignArgument returns true only when arguments exist but carry no group id. In that
        // case it has already called onChatGroupError, and the error toast here follows.
        if (assignArgument()) {
            handleError(new Exception("argument invalid"), true);
            return;
        }
        // The view lookups must come first, because initRecyclerView, initView and initInputView
        // all use the fields set by assignView.
        assignView();
        initRecyclerView();
        initView();
        initInputView();
        // Must run before onGroupInfoMount, because the bottom view manager is passed into
        // ChatGroupProxy there.
        initBottomView();
        // Without group info from the arguments, the info is fetched first. Either way,
        // onGroupInfoMount runs before fetchData, so history loads into the real list component.
        if (groupInfosBean == null) {
            ChatManager.get()
                    .fetch(mGroupId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ChatRoom>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(ChatRoom value) {
                            Log.e("xgroup", "group info prepare 0");
                            groupInfosBean = value.getChatGroup().getGroup_infos();
                            Log.e("xgroup", "group info prepare");
                            onGroupInfoMount();
                            Log.e("xgroup", "group info prepare1");
                            fetchData(false, true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("xgroup", "request error " + e.getMessage());
                            requestError(e, true);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // With group info already supplied, the IM channel is chosen from its use_v8im flag
            // before any history request.
            ChatManager.get().setImChannel(groupInfosBean.getUse_v8im());
            onGroupInfoMount();
            fetchData(false, true);
        }
    }

    /**
     * Returns false for the topic and topicpage sources and true for every other source. The
     * result goes to the function fragment as ADMIN_SHOW.
     */
    private boolean isAdminShow() {
        switch (source) {
            case topic:
            case topicpage:
                return false;
        }
        return true;
    }

    public void setChatGroupErrorCallback(IChatGroupErrorCallback chatGroupErrorCallback) {
        this.chatGroupErrorCallback = chatGroupErrorCallback;
    }

    /**
     * Builds the real list component and function fragment, wires them to this provider, and
     * creates ChatGroupProxy over them. It replaces both null objects. It must run after
     * groupInfosBean and groupBottomViewManager are set.
     */
    private void onGroupInfoMount() {
        chatListComponent = new ChatListCellFragment();
        chatListComponent.setChatProxyProvider(this);
        // Only onLoadMore does anything. Refresh, attach and click callbacks are accepted and
        // ignored here.
        chatListComponent.addEventListener(new ChatListCallback() {
            @Override
            public void onLoadMore() {
                // Each load-more builds a fresh RoomData from the current group info and passes
                // the is_chatroom flag through to the history call.
                RoomData roomData = new RoomData(mGroupId, groupInfosBean, EMConstant.GroupJoinSource.click);
                int chatroom = groupInfosBean.getIs_chatroom();
                ChatManager.get().getImComponent()
                        .fetchHistory(roomData,
                                0,
                                chatroom,
                                1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<ChatMessage>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            @Override
                            public void onNext(List<ChatMessage> value) {
                                chatListComponent.finishLoadMore();
                                // front=true marks older history, so refresh skips unread-reply
                                // tracking for it.
                                handleMessage(value, false, false, true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e != null) {
                                    ErrorReport.sendError("fetchHistory:" + e.getMessage());
                                }
                                // finishLoadMore also runs on failure, so the list's loading
                                // indicator does not stay stuck.
                                chatListComponent.finishLoadMore();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onAttach(List<ChatMessage> data) {

            }

            @Override
            public void onClick(ChatMessage message, int position) {

            }

            @Override
            public void onLongClick(ChatMessage message, int position) {

            }
        });
        chatGroupFuncFragment = new ChatGroupFuncFragment();
        chatGroupFuncFragment.setChatProxyProvider(this);
        // The cast holds because chatListComponent was assigned a ChatListCellFragment at the top
        // of this method.
        chatGroupFuncFragment.setFragment((ChatListCellFragment) chatListComponent);
        ChatListConfig config = new ChatListConfig();
        config.setFunctionPanelEnable(true);
        config.setFunctionPopEnable(true);
        config.setReportEnable(true);
        config.setSupportFlower(true);
        config.setSupportRank(true);
        // All five features are enabled for the main list, unlike the reduced config used for the
        // recent-reply adapter.
        chatListComponent.initialize(config);
        Bundle bundle = new Bundle();
        // The function fragment receives the group id, the admin flag and the group info through
        // its arguments, before applyListFragment adds it.
        bundle.putString("VIDEO_DATA", mGroupId);
        bundle.putBoolean("ADMIN_SHOW", isAdminShow());
        bundle.putSerializable("VIDEO_ENTITY", groupInfosBean);
        chatGroupFuncFragment.setArguments(bundle);
        // Reports the height of the input bar's chat view so the function fragment can position
        // itself relative to it.
        chatGroupFuncFragment.setIChatInputView(new ChatGroupFuncFragment.IChatInputView() {
                @Override
                public int getChatInputViewHeight() {
                    return chatInputView.getChatView().getHeight();
                }
        });
        // From here on, every chatProxy call is handled by ChatGroupProxy, including calls
        // forwarded from the recent-reply adapter.
        chatProxy = new ChatGroupProxy(this, chatListComponent,
                groupInfosBean,
                groupBottomViewManager, chatGroupFuncFragment);
        // Adds the function fragment only once, because the fragment manager is checked by tag
        // first.
        applyListFragment();
    }

    private Observable<ChatGroup.GroupInfosBean> prepareGroup() {
        return Observable.create(new ObservableOnSubscribe<ChatGroup.GroupInfosBean>() {
            @Override
            public void subscribe(ObservableEmitter<ChatGroup.GroupInfosBean> emitter)
                    throws Exception {
                try {
                    ChatRoom chatRoom;
                    if (groupInfosBean == null) {
                        chatRoom = ChatManager.get().
                                fetch(mGroupId).blockingFirst();
                        groupInfosBean = chatRoom.getChatGroup().getGroup_infos();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReport.sendError("fetchGroupInfo:" + e.getMessage());
                    emitter.onError(new Throwable("fetch group info bean invalid"));
                    return;
                }
                emitter.onNext(groupInfosBean);
                emitter.onComplete();
            }
        });
    }

    /**
     * Pop-ups are attached under rlBottomPopRoot, and show and dismiss events come back to this
     * fragment as the manager listener.
     */
    private void initBottomView() {
        groupBottomViewManager = new GroupBottomViewManager(rlBottomPopRoot, this);
    }

    /**
     * Returns true only when the group id is missing from non-null arguments. With no arguments at
     * all it returns false and leaves mGroupId, source and groupInfosBean unset.
     */
    private boolean assignArgument() {
        if (getArguments() == null) {
            return false;
        }
        mGroupId = getArguments().getString(ARG_DATA_VIDEO_DATA);
        // A missing id ends the screen through onChatGroupError before anything else is read.
        if (mGroupId == null) {
            Log.e(TAG, "chat room data invalid");
            onChatGroupError();
            return true;
        }

        outsideReplyMessageId = getArguments().getString(ARG_DATA_VIDEO_REPLY);
        // This may be null. initData then fetches the group info from the server.
        groupInfosBean = (ChatGroup.GroupInfosBean) getArguments().getSerializable(ARG_DATA_VIDEO_ENTITY);
        enterTime = System.currentTimeMillis();

        source = (EMConstant.GroupChatSource) getArguments().getSerializable(SOURCE);
        Serializable data = getArguments().getSerializable(ARG_DATA_VIDEO_MUSIC);
        // The instanceof check only accepts a Music value. Anything else leaves sharedMusic null.
        if (data instanceof Music) {
            sharedMusic = (Music) data;
        }
        return false;
    }

    /**
     * Without an error callback the host activity is finished. With one, the host decides what to
     * do. Quit, removal and fatal load errors all end up here.
     */
    private void onChatGroupError() {
        if (chatGroupErrorCallback == null) {
            getActivity().finish();
        } else {
            chatGroupErrorCallback.onError();
        }
    }

    /**
     * Builds the adapter for the recent-reply RecyclerView in simple reply mode, with the function
     * pop and reporting disabled.
     */
    private void initRecyclerView() {
        chatAdapter = new ChatAdapter(rvRecent);
        chatAdapter.setConfig(new ChatListConfig().setFunctionPanelEnable(true)
        .setFunctionPopEnable(false)
        .setReportEnable(false)
        .setSimpleReplyMode(true));
        // Throwaway proxy for the recent-reply adapter. It forwards only popLyricPanel, refresh
        // and applyLike, and ignores the other calls.
        chatAdapter.bindSession(new ChatProxy() {
            @Override
            public void onTextSend(String text) {

            }

            @Override
            public void onTextSend(String text, String style) {

            }

            @Override
            public void onUpdate() {

            }

            @Override
            public void onLogin() {

            }

            @Override
            public void showUserDialog(String uid) {

            }

            @Override
            public void onDestory() {

            }

            @Override
            public void popReply(String messageId, String style) {

            }

            @Override
            public void popReply(ChatMessage message, String style) {

            }

            @Override
            public void popLyricPanel(Music music, boolean autoPlay, String sourceName, HashMap<String, String> params) {
                // ChatGroupFragment.this.chatProxy is read at call time, so after onGroupInfoMount
                // this reaches the real proxy rather than the dummy.
                ChatGroupFragment.this.chatProxy.popLyricPanel(music, autoPlay, sourceName, params);
            }

            @Override
            public void refresh() {
                chatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onMessageResend(ChatMessage message) {

            }

            @Override
            public void shareVoice(ChatMessage message) {

            }

            @Override
            public void readReply(ChatMessage message) {

            }

            @Override
            public void hideReplyNav() {

            }

            @Override
            public void showMsgWaringDialog(String msgId) {

            }

            @Override
            public void addDisposable(Disposable disposable) {

            }

            @Override
            public void showShare() {

            }

            @Override
            public void showLottieAnimator() {

            }

            @Override
            public void applyLike(ChatMessage message, int[] loc, String msg) {
                ChatGroupFragment.this.chatProxy.applyLike(message, loc, msg);

            }

            @Override
            public ChatListComponent getChatListComponent() {
                return null;
            }

            @Override
            public void showReplyNav() {

            }

            @Override
            public void handleWelcomedMsg(ChatMessage message) {
            }

            @Override
            public void requestPersonalInfoPop() {

            }

            @Override
            public void showPersonalInfoPop(RecommondUserInfoData data) {

            }

            @Override
            public void handleLikeMsg(ChatMessage message) {

            }

            @Override
            public void intentToMyRedPacketList(ChatMessage message) {

            }

            @Override
            public void showOpenRedPacketDialog(int position, ChatMessage message) {

            }

            @Override
            public int getLogMessageType(ChatMessage message) {
                return 0;
            }

            @Override
            public void updateGroupInfoBean(ChatGroup.GroupInfosBean info) {
            }
        });

        rvRecent.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvRecent.setAdapter(chatAdapter);
        // Zero durations make reply cards swap instantly when refreshReplyData resets the adapter
        // data.
        rvRecent.getItemAnimator().setAddDuration(0);
        rvRecent.getItemAnimator().setRemoveDuration(0);
        rvRecent.getItemAnimator().setChangeDuration(0);
        // Routes input-bar events (record, emoji, send, keyboard) into InternalImp. chatInputView
        // must already be assigned by assignView.
        chatInputView.setInputListener(new InternalImp());
    }

    /**
     * commitNowAllowingStateLoss adds the fragment synchronously and does not throw if the host
     * state was already saved.
     */
    private void applyListFragment() {
        if (getChildFragmentManager().findFragmentByTag(ChatGroupFuncFragment.class.getName()) == null) {
            String tag = ChatGroupFuncFragment.class.getName();
            getChildFragmentManager().beginTransaction().add(R.id.fl_xgroup_chat_container, chatGroupFuncFragment, tag).commitNowAllowingStateLoss();
        }
    }

    private void initInputView() {
        // The empty click listener makes the record indicator overlay absorb taps, so they do not
        // reach views behind it.
        View shadow = rootView.findViewById(R.id.base_audio_record_indicator_layout);
        shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        chatInputView.startVoiceRecord(shadow);
        rlBottomPopRoot.setVisibility(View.GONE);
        chatInputView.setEmojiPagerState(getResources().getColor(R.color.black),
                getResources().getColor(R.color.black));
        chatInputView.setTabIndicatorColor(getResources().getColor(R.color.primary_color));
        // applyAction always adds the lyrics entry, so the list passed here is never empty.
        ArrayList<AppBean> appBeanList = applyAction();
        chatInputView.setMultiMediaVisible(appBeanList.size() > 0);
        chatInputView.setAppList(appBeanList);
        // Starts in normal chat mode, with the "hold to chat" prompt and all input types shown.
        applyInputState(false, null);
    }

    private void applyFileProvider() {
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void assignView() {
        rlLyricBg = rootView.findViewById(R.id.rl_lyric_bg);
        // Tapping the dimmed backdrop behind the lyric panel is handled the same way as a back
        // press.
        rlLyricBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The empty listener stops taps inside the panel from reaching the backdrop's back-press
        // handler.
        rootView.findViewById(R.id.fl_music_panel_container)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        panelContainer = rootView.findViewById(R.id.fl_music_panel_container);
        rlReplyContainer = rootView.findViewById(R.id.rl_reply_con);
        flReplyInfoContainer = rootView.findViewById(R.id.fl_reply_info_container);
        ivReplyClose = rootView.findViewById(R.id.iv_reply_close);

        replyBg = rootView.findViewById(R.id.rl_reply_bg);
        recordView = (RelativeLayout) rootView.findViewById(R.id.rl_record);
        mainFeedRecordStatusView = (MainFeedRecordStatusView) rootView.findViewById(R.id.sv_h5_view);
        mainFeedRecordStatusView.setClickable(true);
        rlAnim = (RelativeLayout) rootView.findViewById(R.id.rl_anim);
        chatContainer = (ViewGroup) rootView.findViewById(R.id.fl_xgroup_chat_container);
        chatGroupLayout = (ChatGroupLayout) rootView.findViewById(R.id.chat_header_layout);
        recentFlower = rootView.findViewById(R.id.recent_flower);
        welcomeLayout = (WelcomeLayout) rootView.findViewById(R.id.vw_welcome);
        lottieAnimationView = (LottieAnimationView) rootView.findViewById(R.id.ll_audio_favorite_container);
        llRecentReply = (LinearLayout) rootView.findViewById(R.id.ll_recent_reply);
        rvRecent = (RecyclerView) rootView.findViewById(R.id.rv_recent_chat_group);
        llPageTurning = rootView.findViewById(R.id.ll_page_turning);
        replyPrivous = rootView.findViewById(R.id.tv_recent_reply_privous);
        replyNext = (Button) rootView.findViewById(R.id.tv_recent_reply_next);
        replyTitle = (TextView) rootView.findViewById(R.id.tv_recent_reply_title);
        chatInputView = (ChatInputView) rootView.findViewById(R.id.vw_chat);
        rlBottomPopRoot = (RelativeLayout) rootView.findViewById(R.id.rl_bottom_pop_root);
        recentReply = rootView.findViewById(R.id.ll_recent_reply);
    }

    @NonNull
    private ArrayList<AppBean> applyAction() {
        ArrayList<AppBean> appBeanList = new ArrayList<>();
        if (getActivity() != null && ClientConfig.isChatroomMultimediaVisible(getActivity())) {
            appBeanList.add(new AppBean(R.drawable.icon_more_feature_picture, "相册",
                    new AppClickListener() {
                        @Override
                        public void click(AppBean appBean) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("group_id", mGroupId);
                            LogReporter.getInstance().reportEvent("group_photo_clk", null, params);

                            // Each media entry checks the ban first, then login. A logged-out user
                            // sees a login dialog whose success path runs onLogin.
                            if (checkBanned()) return;
                            if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
                                isLogin = true;
                                LoginManager2.getInstance()
                                        .setSource(EMConstant.LoginPageSource.group_chat.toString())
                                        .loginWithDialog(getActivity(), new LoginKey() {
                                            @Override
                                            public void onLoginSuccess() {
                                                onLogin();
                                            }

                                            @Override
                                            public void onLoginCancel() {

                                            }

                                            @Override
                                            public void onLoginFail(EMConstant.LoginFailEnum failEnum) {

                                            }
                                        })
                                        .setTitle("登录后才可发送图片")
                                        .show();
                            } else {
                                // Album access asks for write and read storage permission every
                                // time. Matisse opens only if the activity is still alive when
                                // permission is granted.
                                String[] array = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE};
                                new PermissionUtil().requestPermissions(
                                        MainApplication.getInstance(), new PermissionUtil.PermissionAllowCallback() {
                                            @Override
                                            public void onAllowTodo() {
                                                if (getActivity() != null && !getActivity().isFinishing()) {
                                                    MatisseHelper.openForSingleStaticImageSelect(
                                                            getActivity(), REQUEST_CODE_ALBUM);
                                                }
                                            }
                                        }, () -> {
                                        }, PermissionUtil.PERMISSION_POP_ENUM.open_album.toString(),
                                        getString(R.string.permission_write_storage_describe),
                                        getString(R.string.permission_send_message_title),
                                        getString(R.string.capture_failed), false, array);
                            }
                        }
                    }
            ));
            // The camera entry reports its click, checks the ban and login, and then needs the
            // camera and both storage permissions.
            appBeanList.add(new AppBean(R.drawable.icon_more_feature_shoot, "拍摄",
                    new AppClickListener() {
                        @Override
                        public void click(AppBean appBean) {

                            HashMap<String, Object> params = new HashMap<>();
                            params.put("group_id", mGroupId);
                            LogReporter.getInstance().reportEvent("group_camera_clk", null, params);

                            if (checkBanned()) return;
                            if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
                                isLogin = true;
                                LoginManager2.getInstance()
                                        .setSource(EMConstant.LoginPageSource.group_chat.toString())
                                        .loginWithDialog(getActivity(), new LoginKey() {
                                            @Override
                                            public void onLoginSuccess() {
                                                onLogin();
                                            }

                                            @Override
                                            public void onLoginCancel() {

                                            }

                                            @Override
                                            public void onLoginFail(EMConstant.LoginFailEnum failEnum) {

                                            }
                                        })
                                        .setTitle("登录后才可发送图片")
                                        .show();
                            } else {
                                String[] array = new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,};
                                // If all three permissions are already held, it skips the
                                // permission helper and captures at once.
                                if (AndPermission.hasPermissions(ChatGroupFragment.this, Manifest.permission.CAMERA)
                                        && AndPermission.hasPermissions(ChatGroupFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        && AndPermission.hasPermissions(ChatGroupFragment.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    doCapture();
                                } else {
                                    new PermissionUtil().requestPermissions(
                                            getActivity(),
                                            new PermissionUtil.PermissionAllowCallback() {
                                                @Override
                                                public void onAllowTodo() {
                                                    doCapture();
                                                }
                                            }, () -> {
                                            }, PermissionUtil.PERMISSION_POP_ENUM.take_photo.toString(),
                                            getString(R.string.permission_open_camera_describe),
                                            getString(R.string.permission_send_message_title),
                                            getString(R.string.capture_failed), false, array);
                                }

                            }
                        }
                    }
            ));
        }

        // Opens the lyric panel with no music and an empty source name. The params field may still
        // be null at this point.
        appBeanList.add(new AppBean(R.drawable.icon_more_feature_lyrics, "找歌词",
                new AppClickListener() {
                    @Override
                    public void click(AppBean appBean) {
                        chatProxy.popLyricPanel(null, false, "", params);
                    }
                }
        ));
        return appBeanList;
    }

    /**
     * Each capture writes to a new name under the external storage root and returns through
     * onActivityResult with REQUEST_CODE_CAPTURE.
     */
    private void doCapture() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The suffix is currentTimeMillis() % 1000, a value from 0 to 999. A capture at millis
        // ending in 437 writes tempChatGroupCamera437.jpg, so names repeat after 1000 values.
        photoUriTmp = Uri.parse(IMAGE_FILE_LOCATION + "/" + "tempChatGroupCamera" + System.currentTimeMillis() % 1000 + ".jpg");
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUriTmp);
        intentFromCapture.putExtra("camerasensortype", 2);
        startActivityForResult(intentFromCapture, REQUEST_CODE_CAPTURE);
    }

    /**
     * Sends a picked emoji as a gif message. It returns early when banned, and when close is set
     * it also tells the input view which emoji was picked.
     */
    private void sendGifMsg(int position, EmojiEntity entity, boolean close) {
        if (checkBanned()) return;
        // A Gson round trip copies the fields that EmojiEntity and MessageResourceInfo share by
        // name. The id and type are then set explicitly.
        String json = new Gson().toJson(entity);
        MessageResourceInfo localInfo = new Gson().fromJson(json, MessageResourceInfo.class);
        localInfo.setRes_id(entity.getId());
        localInfo.setMsg_type(3); // emoji message type
        EventLogger.getInstance().logEvent(new GroupMessageSent(EMConstant.GroupMessageSentSource.emoji, "", mGroupId, 0, ""));
        sendMessage(ChatMessage.selfGif(localInfo));
        if (close) {
            chatInputView.onEmojiPicked(position, entity);
        }
    }

    /**
     * Asks the server for unread replies to the current user in this group, then shows them as the
     * REPLY_RECENT bottom view.
     */
    private void fetchRecentReply() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = jsonObject.put("group_id", mGroupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Speedy.get().appendObservalApi(ChatRoomApi.class)
                .getUnreadReplyMsgs(jsonObject.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RealRsp<List<ReplyResult>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(RealRsp<List<ReplyResult>> value) {
                        // Only code "A0000" counts as success. The list travels in the extra map
                        // under "reply_list", where onBottomViewShow reads it back. Errors are
                        // ignored.
                        if (value != null && TextUtils.equals(value.code, "A0000")) {
                            Map<String, Object> param = new HashMap<>();
                            param.put("reply_list", value.data);
                            groupBottomViewManager.show(GroupBottomViewManager.ViewType.REPLY_RECENT, param);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads unread likes for this group and may show a red packet banner and a recent-flower pop.
     * Any exception while building the request is printed and swallowed.
     */
    private void fetchLike() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("group_id", mGroupId);
            Speedy.get().appendObservalApi(ChatRoomApi.class)
                    .unreadImportMsg(jsonObject.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RealRsp<UnreadLikes>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(RealRsp<UnreadLikes> value) {
                            // The banner is handed to the function fragment at most once per
                            // fragment instance, guarded by isRedBannerShowed.
                            if (!isRedBannerShowed && value.data.getItems() != null && !value.data.getItems().isEmpty()) {
                                RedPacketBanner banner = new RedPacketBanner();
                                banner.setDisplay_end_timestamp(value.data.getDisplay_end_timestamp());
                                banner.setItems(value.data.getItems());
                                chatGroupFuncFragment.handleRedPacketMsg(banner);
                                isRedBannerShowed = true;
                            }
                            // A zero like count or an empty user list ends processing here, before
                            // both the pop and the exposure event.
                            long likeNum = value.data.like_num;
                            if (likeNum == 0
                                    || value.data.like_users.size() == 0) {
                                return;
                            }
                            // The pop needs the fragment to be resumed. The exposure event below
                            // is reported either way, once there are likes to show.
                            if (isResume) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("like_num", likeNum);
                                params.put("like_users", value.data.like_users);
                                groupBottomViewManager.show(GroupBottomViewManager.ViewType.RECENT_FLOWER, params);
                            }
                            // 鲜花收到曝光事件
                            Map<String, Object> map = new HashMap<>();
                            map.put("group_id", mGroupId);
                            map.put("count", likeNum);
                            LogReporter.getInstance().reportEvent("flower_record_show", "", map);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the previous foreground stretch if it was left open, then starts a new one. In the
     * usual pause-then-resume order, onPause has already drained it and enterGroupTime is zero.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (enterGroupTime != 0) {
            drainDuration();
        }
        enterGroupTime = System.currentTimeMillis();
        isResume = true;
        ChatManager.get().onResume();
    }

    /**
     * Logs the time since enterGroupTime as a room-quit event and zeroes the start. For example,
     * resuming at 10,000 ms and pausing at 70,000 ms logs 60,000 ms.
     */
    private void drainDuration() {
        long duration = System.currentTimeMillis() - enterGroupTime;
        EventLogger.getInstance().logEvent(new GroupRoomQuit(source.name(),
                mGroupId,
                duration,
                ChatManager.get().sessionID(),
                ChatManager.get().imprId(), params));
        enterGroupTime = 0;
        Log.e("xgroup", "room duration by millisecond" + duration);
    }

    /**
     * reWarmup is passed down unused. errorQuit decides whether a load failure also ends the
     * screen.
     */
    private void fetchData(boolean reWarmup, boolean errorQuit) {
        fetchDataInternal(reWarmup, errorQuit);
    }

    private void fetchDataInternal(boolean reWarmup, boolean errorQuit) {
        initChatData(reWarmup, errorQuit);
    }

    /**
     * Second step of loading, after history. It fetches the room, validates it, updates the shared
     * group info and panels, then posts the follow-up work.
     */
    private void fetchGroupData(boolean reWarmup, boolean errorQuit) {
        Log.e("xgroup", "fetch group data start");
        mPresenter.fetch(mGroupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChatRoom>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(final ChatRoom value) {
                        Log.e("xgroup", "fetch group data success");
                        // Drops the result if the activity is gone or finishing, so no UI is
                        // touched after exit.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        boolean groupUsable = true;
                        try {
                            // A missing group and a ban both end the screen. The missing case also
                            // posts a TitleEvent carrying the group id, and the ban case shows a
                            // toast.
                            ensureGroup(mGroupId, value);
                        } catch (ChatGroupNotExistException ex) {
                            onChatGroupError();
                            EventBus.getDefault().post(new TitleEvent().setTitle(mGroupId));
                            groupUsable = false;
                            ex.printStackTrace();
                        } catch (ChatGroupBlockException ex) {
                            onChatGroupError();
                            Toaster.show("您已被请出这个群了～");
                            groupUsable = false;
                            ex.printStackTrace();
                        }
                        if (!groupUsable) return;

                        // A failure while updating the info, the panels or the list is only
                        // printed. Loading continues to onLoadingFinish.
                        try {
                            ChatManager.get().setSharedGroupInfo(value.getChatGroup().getGroup_infos());
                            chatProxy.updateGroupInfoBean(value.getChatGroup().getGroup_infos());
                            groupInfosBean = value.getChatGroup().getGroup_infos();
                            Log.e("xgroup", "fetch group data success" + groupInfosBean.getShare_info().getShare_audio_url());
                            chatGroupFuncFragment.renderPanel(value.getChatGroup().getGroup_infos());
                            chatListComponent.refresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onLoadingFinish(value);
                        chatGroupFuncFragment.render(value.getChatGroup());
                        groupInfosBean.getAuto_play_enable();
                        // The four posted runnables run in posting order on the handler's thread,
                        // each as its own message. The first two catch their own exceptions and
                        // report them through handleError.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    chatListComponent.maybeAutoPlay();
                                    // Likes, config, edit-info and say-hello pops, and hints are
                                    // requested only after the group data has been applied.
                                    fetchLike();
                                    fetchConfig();
                                    checkEditUserInfoPop();
                                    maybePopHints();
                                    if (sharedMusic != null) {
                                        chatProxy.popLyricPanel(sharedMusic, false, source.name(), params);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handleError(e, errorQuit);
                                }
                            }
                        });
                        // Replays a text or voice message parked during login, once the room is
                        // ready after the refetch.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    maybeResend();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handleError(e, errorQuit);
                                }
                            }
                        });
                        // Marks the first render as done and clears the in-login flag after the
                        // resend above has run.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                renderFinish = true;
                                isLogin = false;
                            }
                        });
                        // An outside reply id takes priority and is consumed once. Otherwise the
                        // unread replies are fetched.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(outsideReplyMessageId)) {
                                    popReply(outsideReplyMessageId);
                                    outsideReplyMessageId = null;
                                } else {
                                    fetchRecentReply();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("xgroup", "history request error");
                        try {
                            requestError(e, errorQuit);
                            ErrorReport.sendError("history request error:" + e.getMessage());
                        } catch (Exception eo) {
                            eo.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The two declared exceptions are handled by fetchGroupData. An empty id and an inactive room
     * throw the unchecked IllegalArgumentException instead.
     */
    private void ensureGroup(String groupId, ChatRoom value)
            throws ChatGroupNotExistException, ChatGroupBlockException {
        if (TextUtils.isEmpty(groupId)) {
            throw new IllegalArgumentException("chat group id invalid");
        }
        if (value == null || value.getChatGroup() == null || value.getChatGroup().getGroup_infos() == null
                || TextUtils.isEmpty(value.getChatGroup().getGroup_infos().getGroup_id())) {
            throw new ChatGroupNotExistException();
        }

        // gag_status 1 is the only value treated as blocked.
        if (value.getChatGroup().getGag_status() == 1) {
            throw new ChatGroupBlockException();
        }

        if (!value.isShow()) {
            throw new IllegalArgumentException("chat room deactive");
        }
    }

    /**
     * Applies the room config. is_songs_visible 1 shows the lyric entry, and a recall_alert
     * message id goes through the recall-warning throttle.
     */
    private void fetchConfig() {
        ChatManager.get().fetchConfig(mGroupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChatRoomConfig>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ChatRoomConfig value) {
                        chatRoomConfig = value;
                        chatGroupFuncFragment.lyricVisible(chatRoomConfig.is_songs_visible == 1);
                        if (chatRoomConfig != null && chatRoomConfig.recall_alert != null) {
                            checkMsgWarningDialog(chatRoomConfig.recall_alert.msg_id);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Logs a failed entry, with an extra login flag for the banner source, reports the error, and
     * then runs the network-error toast handler. Each step catches its own exception, so logging
     * cannot stop the toast.
     */
    private void requestError(Throwable e, boolean errorQuit) {
        try {
            if (TextUtils.equals(source.name(), EMConstant.GroupChatSource.banner.toString())) {
                EventLogger.getInstance().logEvent(new GroupChatFail(source.name(),
                        mGroupId,
                        0,
                        0,
                        UserInfoManager.isLogin(MainApplication.getInstance()) ? "YES" : "NO",
                        e.getMessage()));
            } else {
                EventLogger.getInstance().logEvent(new GroupChatFail(source.name(),
                        mGroupId,
                        0,
                        0,
                        e.getMessage()));
            }
        } catch (Exception eo) {
            eo.printStackTrace();
        }
        try {
            Log.e("xgroup", "error" + e.getMessage());
            ErrorReport.sendError("requestError:" + e.getMessage());
        } catch (Exception eo) {
            eo.printStackTrace();
        }
        handleError(errorQuit);
    }

    /**
     * First loading step. It hides the loading animation, shows the chat container, loads history
     * and then calls fetchGroupData.
     */
    private void initChatData(boolean reWarmup, boolean errorQuit) {
        try {
            rlAnim.setVisibility(View.GONE);
            chatContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("xgroup", "fetch history start");
        mPresenter.fetchHistory(groupInfosBean,
                EMConstant.GroupJoinSource.click)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ChatMessage>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<ChatMessage> value) {
                        chatListComponent.onPlay();
                        // break_chain=true flushes the list before this batch is appended, so a
                        // refetch after login or after an IM error replaces old content instead of
                        // duplicating it.
                        handleMessage(value, false, true, false);
                        Log.e("xgroup", "fetch history succ msg size = " + value.size());
                        fetchGroupData(reWarmup, errorQuit);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("xgroup", "history request error");
                        try {
                            requestError(e, errorQuit);
                            ErrorReport.sendError("initChatData:" + e.getMessage());
                        } catch (Exception eo) {
                            eo.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Turns a picked or captured photo into a compressed local image message. Cancelled results
     * return at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = null;
        try {
            if (requestCode == REQUEST_CODE_ALBUM) {
                // Only the first selected URI is used.
                List<Uri> uriList = Matisse.obtainResult(data);
                if (uriList != null && !uriList.isEmpty()) {
                    Uri uri = uriList.get(0);
                    path = UriPathUtils.getPath(MainApplication.getInstance(), uri);
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE) {
                // The capture path comes from photoUriTmp, the same URI that doCapture gave the
                // camera.
                path = UriPathUtils.getPath(MainApplication.getInstance(), photoUriTmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty path stops only the capture branch, with a failure toast. Album results go on
        // with whatever path was resolved.
        if (TextUtils.isEmpty(path) && requestCode == REQUEST_CODE_CAPTURE) {
            Toaster.show("拍摄失败");
            return;
        }
        String finalPath = path;
        Observable.create(new ObservableOnSubscribe<MessageResourceInfo>() {
            @Override
            public void subscribe(ObservableEmitter<MessageResourceInfo> emitter) throws Exception {
                MessageResourceInfo local = new MessageResourceInfo();
                local.setOrigin_url(finalPath);
                local.setClearness_url(finalPath);
                // Luban compresses on the io scheduler, and ignoreBy(50) leaves files under 50 KB
                // as they are. The original path goes in the origin and clearness URLs, and the
                // compressed file becomes the thumbnail.
                File file = Luban.with(MainApplication.getInstance())
                        .load(finalPath)
                        .ignoreBy(50)
                        .get()
                        .get(0);
                String bitmapPath = file.getAbsolutePath();
                local.setThumbnail_url(bitmapPath);
                local.setLocal_thumb(bitmapPath);
                emitter.onNext(local);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MessageResourceInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(MessageResourceInfo value) {
                        ChatRoom chatRoom = ChatManager.get().getChatRoom(mGroupId);
                        EventLogger.getInstance().logEvent(new GroupMessageSent(EMConstant.GroupMessageSentSource.photo, "", mGroupId, chatRoom == null ? 0 : chatRoom.getTotalUserCount(), ""));
                        sendMessage(ChatMessage.selfImage(value));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Schedules MSG_HINTS after 3000 ms, but only when the tips config is on. saveTips cancels it
     * if the user starts recording or replying first.
     */
    private void maybePopHints() {
        if (!ClientConfig.isChatGroupTipsEnabled(getActivity())) return;
        handler.sendEmptyMessageDelayed(MSG_HINTS, 3000);
    }

    /**
     * Overload for network failures. It shows a network toast and ends the screen only when
     * errorQuit is set.
     */
    private void handleError(boolean errorQuit) {
        Toaster.show("网络异常，请稍后重试");
        if (errorQuit) {
            onChatGroupError();
        }
    }

    /**
     * Sends at most one parked text and one parked voice message, then clears them, so a second
     * call does nothing.
     */
    private void maybeResend() {
        if (!TextUtils.isEmpty(resendText)) {
            sendMessage(ChatMessage.selfText(resendText));
            chatInputView.clearInput();
            resendText = null;
            textStyle = "chat";
        }
        if (!TextUtils.isEmpty(resendPath)) {
            sendMessage(ChatMessage.selfVoice(resendPath, resendDuration));
            resendPath = null;
            resendDuration = 0;

        }
    }

    /**
     * Overload for unexpected exceptions. It reports the message, shows an enter-failed toast, and
     * ends the screen only when errorQuit is set.
     */
    private void handleError(Exception e, boolean errorQuit) {
        try {
            Log.e("xgroup", "error" + e.getMessage());
            ErrorReport.sendError("handleError: " + e.getMessage());
        } catch (Exception eo) {
            eo.printStackTrace();
        }
        Toaster.show("进入群聊失败");
        if (errorQuit) {
            onChatGroupError();
        }
    }

    /**
     * Applies the loaded room to the header. It records flower data, reads the logging params,
     * logs the entry, and sets the user count, category and share button.
     */
    private void onLoadingFinish(ChatRoom value) {
        try {
            if (getActivity() == null
                    || getActivity().isFinishing()) {
                return;
            }
            // The user's own flower count is stored only when logged in, keyed by user id.
            if (UserInfoManager.isLogin(getActivity())) {
                ChatManager.get().setUserFlowerCount(UserInfoManager.getUserId(getActivity()),
                        value.getChatGroup().getGroup_infos().getSelf_flower_count());
            }
            chatGroupFuncFragment.flushRank(value.getChatGroup().getGroup_infos().getFlower_rank_top3());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // params is reset and re-read from the arguments on every load. A value that is not a
        // HashMap leaves it null.
        params = null;
        if (getArguments() != null) {
            Serializable data = getArguments().getSerializable(ARG_DATA_VIDEO_PARAM);
            if (data instanceof HashMap) {
                try {
                    params = (HashMap<String, String>) data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        EventLogger.getInstance().logEvent(new GroupChat(source.name(),
                mGroupId,
                UserInfoManager.isLogin(getActivity()) ? "YES" : "NO",
                ChatManager.get().sessionID(),
                ChatManager.get().imprId(), params));
        if (TextUtils.isEmpty(mGroupId)) {
            throw new IllegalArgumentException("chat group id invalid");
        }
        rlAnim.setVisibility(View.GONE);
        ChatGroup.GroupInfosBean infosBean = value.getChatGroup().getGroup_infos();
        if (value.getChatGroup() == null || value.getChatGroup().getGroup_infos() == null) {
            throw new IllegalArgumentException("chat group info invalid");
        }
        chatGroupLayout.setUserData(infosBean.getTotal_user_cnt(), infosBean.getGroup_classify().getText());
        // Share is shown only for group_level 2. The second argument is true while the stored
        // "is_click_group_share" flag is still "0", and InternalUICallback.share sets it to "1".
        chatGroupLayout.setShareVisibility(value.getChatGroup().getGroup_infos().getGroup_level() == 2,
                "0".equals(PrefsStore.getFirstLoadString(getActivity(), "is_click_group_share")));
    }

    /**
     * Closes the topmost dismissible layer and returns: first the current bottom view, then the
     * flower view. An open music panel swallows the press. Otherwise it logs the exit. It never
     * finishes the activity itself.
     */
    public void onBackPressed() {
        if (groupBottomViewManager != null && groupBottomViewManager.getCurrentBottomView() != null &&
                groupBottomViewManager.isOnBackPressDismiss()) {
            groupBottomViewManager.getCurrentBottomView().onDismiss();
            return;
        }
        if (recentFlower != null && recentFlower.getVisibility() == View.VISIBLE) {
            recentFlower.dismiss();
            return;
        }
        if (MusicPanelPresenter.isMusicPanelShowing(getActivity())) {
            return;
        }
        boolean uploading = false;
        try {
            uploading = ensureImageUploading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uploading) {
            return;
        }
        // Elapsed time is reported in whole seconds. 95,400 ms since enterTime is logged as 95.
        EventLogger.getInstance().logEvent(new LeftGroup(EMConstant.LeftGroupSource.hardware_button,
                mGroupId,
                (System.currentTimeMillis() - enterTime) / 1000,
                ChatManager.get().sessionID(),
                ChatManager.get().imprId()));
    }

    /**
     * Hides the lyric backdrop and panel and shows the chat input again, if it exists.
     */
    @Override
    public void hideLyricPanel() {
        rlLyricBg.setVisibility(View.GONE);
        panelContainer.setVisibility(View.GONE);
        if (chatInputView.getChatView() != null) {
            chatInputView.getChatView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the touch falls outside the view's window bounds. The comparison is
     * strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideKeyboard(View view, MotionEvent ev) {
        int[] leftTop = {0, 0};
        //获取输入框当前的location位置
        view.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();
        if (ev.getX() > left && ev.getX() < right
                && ev.getY() > top && ev.getY() < bottom) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only ACTION_DOWN is examined. Returning true consumes the event. Reply mode is checked
     * first, then recent-reply mode, and only then is the keyboard hidden. A touch inside the chat
     * input never closes a panel.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            getActivity().getCurrentFocus();
            if (replyMode && isShouldHideKeyboard(rlReplyContainer, ev)
                    && isShouldHideKeyboard(chatInputView.getChatView(), ev)) {
                dismissReply();
                return true;
            } else if (recentReplyMode && isShouldHideKeyboard(recentReply, ev)
                    && isShouldHideKeyboard(chatInputView.getChatView(), ev)) {
                dissmisRecentReply();
                return true;
            } else {
                if (isShouldHideKeyboard(chatInputView.getChatView(), ev)
                        && maybeHideInput()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wires the header callbacks and both close buttons. recordView is made clickable so taps do
     * not pass through it.
     */
    private void initView() {
        chatGroupLayout.setUIChangeCallBack(new InternalUICallback());
        ivReplyClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissReply();
            }
        });

        rootView.findViewById(R.id.iv_recent_reply_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisRecentReply();
            }
        });

        recordView.setClickable(true);
    }

    /**
     * Registers this fragment for IM messages. onStop unregisters it, so delivery is limited to
     * the started state.
     */
    @Override
    public void onStart() {
        super.onStart();
        RongIMClient.getInstance().appOnStart();
        ChatManager.get().registerMessageHandler(this);
        Log.e("xgroup", "on start" + renderFinish + "  " + isLogin + "");

    }

    /**
     * Reports the foreground time, pauses the list, the bottom pops and both voice players, and
     * clears isResume, so later batches are dropped.
     */
    @Override
    public void onPause() {
        super.onPause();
        drainDuration();
        ChatManager.get().onPause();
        chatListComponent.inactive();
        isResume = false;
        pauseBottomPop();
        if (chatAdapter != null) {
            chatAdapter.stopVoice();
        }
        if (chatViewReply != null) {
            chatViewReply.stop();
        }
    }

    /**
     * Stops IM delivery, clears the media control callback and closes the flower view.
     */
    @Override
    public void onStop() {
        super.onStop();
        ChatManager.get().unregisterMessageHandler(this);
        MediaControl.getInstance().setCallBListen(null);
        if (recentFlower != null) {
            recentFlower.dismiss();
        }
    }

    /**
     * Tells the presenter to release this group. It does nothing when no group id was read.
     */
    private void doDispose() {
        if (mGroupId != null) {
            mPresenter.dispose(mGroupId, EMConstant.GroupJoinSource.click)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(Boolean value) {
                            Log.e("xgroup", "dispose success");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("xgroup", "dispose failed" + e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Entry point for text sends. It checks the ban, parks the text when logged out, and otherwise
     * runs a server content check before _onTextSend.
     */
    @Override
    public void onTextSend(String text, String style) {
        if (checkBanned()) {
            return;
        }
        // The text and style are kept so that maybeResend can send them after onLogin triggers a
        // refetch.
        if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
            resendText = text;
            textStyle = style;
            isLogin = true;
            LoginManager2.getInstance()
                    .setSource(EMConstant.LoginPageSource.group_chat.toString())
                    .loginWithDialog(getActivity(), new LoginKey() {
                        @Override
                        public void onLoginSuccess() {
                            onLogin();
                        }

                        @Override
                        public void onLoginCancel() {

                        }

                        @Override
                        public void onLoginFail(EMConstant.LoginFailEnum failEnum) {

                        }
                    })
                    .setTitle("登录后才可聊天")
                    .show();
        } else {
            textStyle = style;
            Map<String, Object> map = new HashMap<>();
            map.put("content", text);
            // The map is serialized to JSON and posted to the security endpoint on the io
            // scheduler.
            JsonUtils.toJsonObservable(map)
                    .flatMap(new Function<String, ObservableSource<RealRsp<SecurityResp>>>() {
                        @Override
                        public ObservableSource<RealRsp<SecurityResp>> apply(String s) throws Exception {
                            return Speedy.get().appendObservalApi(ChatRoomApi.class).checkContentSecurity(s);
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RealRsp<SecurityResp>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(RealRsp<SecurityResp> value) {
                            // Only is_secured == 1 lets the text through. A missing data field is
                            // handled like a rejection: a dialog is shown and a security failure
                            // is logged.
                            if (value.data == null || value.data.is_secured != 1) {
                                DialogHelper.createConfirmAlert("请注意您的言论", "您发送的消息里包含敏感信息,不能发送", "知道了")
                                        .show(new AlertDialogHelper.AlertListener() {
                                            @Override
                                            public void onCancelClick(View view,
                                                    DialogFragment dialogFragment) {
                                            }

                                            @Override
                                            public void onConfirmClick(View view,
                                                    DialogFragment dialogFragment) {

                                            }
                                        })
                                        .showDialog(getActivity().getSupportFragmentManager());
                                EventLogger.getInstance().logEvent(new GroupMessageSentFail(
                                        EMConstant.GroupMessageSentFailSource.text,
                                        "security",
                                        mGroupId,
                                        "include sensitive words"));
                            } else {
                                _onTextSend(text, style);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toaster.show("网络异常,发送失败");
                            EventLogger.getInstance().logEvent(new GroupMessageSentFail(
                                    EMConstant.GroupMessageSentFailSource.text,
                                    "",
                                    mGroupId,
                                    e.getMessage()));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    public void onMessageResend(ChatMessage message) {
        resend(message);
    }

    /**
     * Clears the input first, then logs the send with the room's user count (0 if the room is not
     * cached) and sends.
     */
    private void _onTextSend(String text, String style) {
        chatInputView.clearInput();
        ChatMessage message = ChatMessage.selfText(text);
        ChatRoom chatRoom = ChatManager.get().getChatRoom(mGroupId);
        EventLogger.getInstance().logEvent(new GroupMessageSent(EMConstant.GroupMessageSentSource.text, style, mGroupId, chatRoom == null ? 0 : chatRoom.getTotalUserCount(), ""));
        sendMessage(message);
    }

    /**
     * Common send path for every message kind. The message appears at once and is updated in place
     * when the result arrives.
     */
    private void sendMessage(ChatMessage message) {
        // A null function fragment means onGroupInfoMount has not run yet, so there is no real
        // list to append to.
        if (chatGroupFuncFragment == null) {
            return;
        }
        // Checks the ban without a dialog. The callers have already shown the dialog through
        // checkBanned.
        if (ChatManager.get().isBanned()) {
            return;
        }
        // Status 100 is set before sending, 102 after success and 101 after failure. refresh skips
        // incoming messages with status 101.
        message.status = 100;
        ArrayList<ChatMessage> data = new ArrayList<>();
        data.add(message);
        // Appended with scrollToBottom true, so the user sees their own message right away.
        chatListComponent.append(data, true, false);
        // Runs on the shared single-thread executor, so sends are serialized. The result is
        // observed on the main thread.
        mPresenter.sendMessage(message, mGroupId)
                .subscribeOn(Schedulers.from(executorService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean value) {
                        // A successful reply also records the reply relation on the server. That
                        // call's result is ignored.
                        if (message.replyTo != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("group_id", mGroupId);
                                jsonObject.put("origin_msg_id", message.replyTo.uid);
                                jsonObject.put("origin_uid", message.replyTo.from);
                                jsonObject.put("reply_msg_id", message.uid);
                                jsonObject.put("reply_uid", message.from);
                                // The four info fields are Gson JSON of the message objects,
                                // Base64-encoded with NO_WRAP, so each is a single line.
                                jsonObject.put("origin_info", Base64.encodeToString(new Gson().toJson(message).getBytes(), Base64.NO_WRAP));
                                jsonObject.put("reply_info", Base64.encodeToString(new Gson().toJson(message.replyTo).getBytes(), Base64.NO_WRAP));
                                jsonObject.put("reply_message_from", Base64.encodeToString(new Gson().toJson(ChatMessage.buildMsg(message)).getBytes(), Base64.NO_WRAP));
                                jsonObject.put("reply_message_to", Base64.encodeToString(new Gson().toJson(ChatMessage.buildMsg(message.replyTo)).getBytes(), Base64.NO_WRAP));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Speedy.get().appendObservalApi(ChatRoomApi.class).replyMsg(jsonObject.toString())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<RealRsp<KickResult>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            addDisposable(d);
                                        }

                                        @Override
                                        public void onNext(RealRsp<KickResult> result) {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }

                        // The success status is set before the analytics branch, so the list
                        // updates even if logging fails.
                        message.status = 102;
                        chatListComponent.update(message);
                        // Images log as photo. Type 3 logs as audio, with a where-from label. Type
                        // 1 logs as text, or as emoji when the layout is a gif layout.
                        if (message.isImage()) {
                            EventLogger.getInstance().logEvent(new GroupMessageSentSuccess(EMConstant.GroupMessageSentSuccessSource.photo,
                                    "",
                                    mGroupId,
                                    message.from,
                                    message.replyTo != null ? message.replyTo.from : "",
                                    message.duration,
                                    ChatManager.get().sessionID(),
                                    ChatManager.get().imprId(), null));
                        } else if (message.type == 3) {
                            // The label starts as "reply" or "chat". The edit-info scene overrides
                            // it with "date", and a lyric id overrides both with "song".
                            String fromWhere = message.replyTo != null ? "reply" : "chat";
                            if (chatMsgScene == SCENE_EDIT_USER_INFO) {
                                // While in the edit-info scene, a successful voice message closes
                                // the edit-info pop and passes the message content as the audio
                                // URL to sendUserInfo.
                                if (groupBottomViewManager.getCurrentBottomView() != null &&
                                        groupBottomViewManager.getCurrentBottomView().getType() ==
                                                GroupBottomViewManager.ViewType.EDIT_USER_INFO) {
                                    onEditUserInfoPopDismiss(message.content);
                                }
                                fromWhere = "date";
                            }
                            String lyricId = null;
                            if (message.lyricId != null) {
                                fromWhere = "song";
                                lyricId = message.lyricId.getId() + "";
                            }
                            EventLogger.getInstance().logEvent(new GroupMessageSentSuccess(EMConstant.GroupMessageSentSuccessSource.audio,
                                    fromWhere,
                                    mGroupId,
                                    message.from,
                                    message.replyTo != null ? message.replyTo.from : "",
                                    message.duration,
                                    ChatManager.get().sessionID(),
                                    ChatManager.get().imprId(), lyricId));
                        } else if (message.type == 1) {
                            EMConstant.GroupMessageSentSuccessSource source = EMConstant.GroupMessageSentSuccessSource.text;
                            if (message.layoutType == R.layout.view_item_chat_gif
                                    || message.layoutType == R.layout.view_item_chat_self_gif) {
                                source = EMConstant.GroupMessageSentSuccessSource.emoji;
                            }
                            EventLogger.getInstance().logEvent(new GroupMessageSentSuccess(source,
                                    textStyle,
                                    mGroupId,
                                    message.from,
                                    message.replyTo != null ? message.replyTo.from : "",
                                    message.duration,
                                    ChatManager.get().sessionID(),
                                    ChatManager.get().imprId(), null));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorReport.sendError("sendMessage:" + e.getMessage());
                        e.printStackTrace();
                        Log.e("xgroup", "send message error res " + e.getMessage());
                        // A failed message gets a new millisecond uid and status 101, so the list
                        // shows it as failed and it can be resent.
                        message.uid = System.currentTimeMillis() + "";
                        message.status = 101;
                        chatListComponent.update(message);
                        if (message.isImage()) {
                            EventLogger.getInstance().logEvent(new GroupMessageSentFail(EMConstant.GroupMessageSentFailSource.photo,
                                    "",
                                    mGroupId,
                                    e.getMessage()));
                        } else if (message.type == 3) {
                            String fromWhere = message.replyTo != null ? "reply" : "chat";
                            if (chatMsgScene == SCENE_EDIT_USER_INFO) {
                                if (groupBottomViewManager.getCurrentBottomView() != null &&
                                        groupBottomViewManager.getCurrentBottomView().getType() ==
                                                GroupBottomViewManager.ViewType.EDIT_USER_INFO) {
                                    onEditUserInfoPopDismiss(message.content);
                                }
                                fromWhere = "date";
                            }
                            EventLogger.getInstance().logEvent(new GroupMessageSentFail(EMConstant.GroupMessageSentFailSource.audio,
                                    fromWhere,
                                    mGroupId, e.getMessage()));
                        } else if (message.type == 1) {
                            EMConstant.GroupMessageSentFailSource source = EMConstant.GroupMessageSentFailSource.text;
                            if (message.layoutType == R.layout.view_item_chat_gif
                                    || message.layoutType == R.layout.view_item_chat_self_gif) {
                                source = EMConstant.GroupMessageSentFailSource.emoji;
                            }
                            EventLogger.getInstance().logEvent(new GroupMessageSentFail(source,
                                    textStyle,
                                    mGroupId, e.getMessage()));
                        }
                        // An IM client error logs out of the IM layer and reloads without quitting
                        // the screen (errorQuit false).
                        if (e instanceof RongClientError) {
                            ChatManager.get().getImComponent().logout();
                            fetchData(false, false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the tags selected in the edit-info view, together with the recorded audio URL, the
     * group id and the city. It does nothing when no tags were selected.
     */
    private void sendUserInfo(EditUserInfoView infoView, String audioUrl) {
        UserOptionData data = infoView.getUserSelectedTags();
        if (data != null) {
            data.setAudio_url(audioUrl);
            data.setGroup_id(mGroupId);
            data.setCity(UserInfoManager.getCity(getActivity()));
            mPresenter.addPersonalData(data);
        }
    }

    /**
     * Handles a finished voice recording. It parks the recording during login, or builds a plain
     * or reply voice message and sends it.
     */
    public void onWishAudioRecordFinish(int duration, String audioPath, String voiceInfo) {
        // The upload-finish event is posted first, on both the logged-in and logged-out paths.
        EventBus.getDefault().post(new WishAudioUploadFinishEvent());
        if (!UserInfoManager.isLogin(MainApplication.getInstance())) {
            resendPath = audioPath;
            resendDuration = duration;
            isLogin = true;
            Log.e("xgroup", "login start uid = " + UserInfoManager.getUserId(MainApplication.getInstance()));
            LoginManager2.getInstance()
                    .setSource(EMConstant.LoginPageSource.group_chat.toString())
                    .loginWithDialog(getActivity(), new LoginKey() {
                        @Override
                        public void onLoginSuccess() {
                            onLogin();
                        }

                        @Override
                        public void onLoginCancel() {

                        }

                        @Override
                        public void onLoginFail(EMConstant.LoginFailEnum failEnum) {

                        }
                    })
                    .setTitle("登录后才可聊天")
                    .show();
        } else {
            if (checkBanned()) return;
            // The room must be cached, because the user count for the log event comes from it.
            if (ChatManager.get().getChatRoom(mGroupId) == null) {
                return;
            }
            EventLogger.getInstance().logEvent(new GroupMessageSent(EMConstant.GroupMessageSentSource.audio,
                    (replyMode || recentReplyMode) && replyMsg != null ? "reply" : (chatMsgScene == SCENE_EDIT_USER_INFO ? "date" : "chat"), mGroupId,
                    ChatManager.get().getChatRoom(mGroupId).getTotalUserCount(),
                    replyMsg != null ? replyMsg.from : ""));
            ChatMessage chatMessage = null;
            // A reply is sent only in a reply mode and with a target set. Otherwise the recording
            // goes out as a plain voice message.
            if ((replyMode || recentReplyMode) && replyMsg != null) {
                ChatMessage real = ChatMessage.copy(replyMsg);
                real.uid = replyMsg.uid;
                real.to = replyMsg.to;
                real.name = replyMsg.name;
                // The copy drops msgDetail and its own replyTo, so the outgoing reply quotes
                // exactly one level.
                real.msgDetail = null;
                real.replyTo = null;
                chatMessage = ChatMessage.selfVoice(audioPath, duration, real);
                // In recent-reply mode, dismiss is false, so the backdrop and reply input stay and
                // the user can answer the next card.
                dismissReply(!recentReplyMode);
            } else {
                chatMessage = ChatMessage.selfVoice(audioPath, duration);
            }
            // The scene travels with the message, so the send result can tell edit-info voice
            // messages apart.
            chatMessage.chatMsgScene = chatMsgScene;
            sendMessage(chatMessage);
        }
    }

    /**
     * Scrolls to the bottom only when the keyboard opens (positive offset) and the real list
     * exists.
     */
    public void onKeyboardChange(int offset) {
        if (offset > 0 && chatGroupFuncFragment != null) {
            chatListComponent.scrollBottom();
        }
    }

    /**
     * After switching to text input, the scroll waits 250 ms so it happens after the layout
     * change.
     */
    public void onChatGroupInputChange(String type) {
        if (TextUtils.equals(type, EMConstant.TextAudioSwitchSource.to_text.name())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatListComponent != null) {
                        chatListComponent.scrollBottom();
                    }
                }
            }, 250);
        }
    }

    public void onStartLogin() {
        EventBus.getDefault().post(new WishAudioUploadFinishEvent());
    }

    /**
     * Shows the banned dialog as a side effect whenever it returns true.
     */
    @Override
    public boolean checkBanned() {
        boolean banned = ChatManager.get().isBanned();
        if (banned) {
            popBannedDialog();
        }
        return banned;
    }

    @Override
    public void setLyricBgVisibility(int visibility) {
        rlLyricBg.setVisibility(visibility);
    }

    @Override
    public View getChatView() {
        return chatInputView.getChatView();
    }

    @Override
    public void setPanelContainerVisibility(int visibility) {
        panelContainer.setVisibility(visibility);
    }

    @Override
    public BaseMVPActivity getChatGroupActivity() {
        return (BaseMVPActivity) getActivity();
    }

    /**
     * Waits 2500 ms after login, then closes both reply modes and reloads without quitting on
     * error. The reload's posted tasks send any parked message.
     */
    @Override
    public void onLogin() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("xgroup", "login success uid = " + UserInfoManager.getUserId(MainApplication.getInstance()));
                Log.e("xgroup", "login success rong uid = " + RongIMClient.getInstance().getCurrentUserId());
                dismissReply();
                dissmisRecentReply();
                Log.e("xgroup", "on login");
                fetchData(false, false);
            }
        }, 2500);
    }

    /**
     * Shows the ban notice once at a time. Cancel, confirm and dismiss all clear dialogFragment so
     * the next check can show it again.
     */
    private void popBannedDialog() {
        if (dialogFragment != null) {
            return;
        }
        ChatRoom chatRoom = ChatManager.get().getChatRoom(mGroupId);
        String timeText = "";
        if (chatRoom != null && chatRoom.getChatGroup() != null) {
            // banned_expire is in seconds. It is multiplied by the long literal 1000L to get epoch
            // milliseconds for SimpleDateFormat.
            long millisecond = chatRoom.getChatGroup().getBanned_expire() * 1000L;
            timeText = new SimpleDateFormat("yyyy-MM-dd HH:mm分", Locale.CHINA).format(new Date(millisecond));
        }
        // The unban time line is added only when the room and its group were found.
        dialogFragment = DialogHelper.createConfirmAlert("您目前被禁言",
                !TextUtils.isEmpty(timeText)
                        ? "您因发布了违反平台规定被禁言\r\n\n解禁时间: " + timeText
                        : "您因发布了违反平台规定被禁言\r\n\n", "知道了")
                .show(new AlertDialogHelper.AlertListener() {
                    @Override
                    public void onCancelClick(View view, DialogFragment dialogFragment) {
                        ChatGroupFragment.this.dialogFragment = null;
                    }

                    @Override
                    public void onConfirmClick(View view, DialogFragment dialogFragment) {
                        ChatGroupFragment.this.dialogFragment = null;
                    }
                }).setDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ChatGroupFragment.this.dialogFragment = null;
                    }
                })
                .showDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * IM entry point. Batches that arrive while not resumed are dropped. Batches from other
     * threads are posted to the handler's thread before processing.
     */
    @Override
    public void handleMessage(List<ChatMessage> message, boolean autoPlay,
            boolean break_chain, boolean front) {
        if (!isResume) return;
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateRedPacketStatusAndRefresh(message, break_chain && autoPlay, break_chain, front);
                }
            });
        } else {
            updateRedPacketStatusAndRefresh(message, autoPlay, break_chain, front);
        }
    }

    /**
     * Fills red packet state for the batch. refresh runs on both success and error, so a red
     * packet lookup failure never hides messages.
     */
    private void updateRedPacketStatusAndRefresh(List<ChatMessage> message,
            boolean autoPlay, boolean break_chain, boolean front) {
        RedPacketManager.getInstance()
                .fillRedPacketStatus(message, UserInfoManager.getUserId(getActivity()))
                .subscribe(new Observer<List<ChatMessage>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<ChatMessage> value) {
                        refresh(message, autoPlay, break_chain, front);
                    }

                    @Override
                    public void onError(Throwable e) {
                        refresh(message, autoPlay, break_chain, front);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Filters a batch to this group. It tracks unread replies, converts command messages by type,
     * and appends the rest, flushing first when break_chain is set.
     */
    private void refresh(List<ChatMessage> message,
            boolean autoPlay, boolean break_chain, boolean front) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        List<ChatMessage> data = new ArrayList<>();
        for (ChatMessage m : message) {
            // Messages for another group, or any message when mGroupId is empty, are skipped.
            boolean groupMatch = TextUtils.equals(mGroupId, m.to);
            if (TextUtils.isEmpty(mGroupId) || !groupMatch) {
                Log.e("xgroup", "chat message not match" + mGroupId + " " + m.to);
                continue;
            }
            // Messages the list absorbs as image updates, messages hidden from this user, and
            // failed messages (status 101) are not appended.
            if (!chatListComponent.updateImage(m)
                    && m.isVisibleForMe()
                    && m.status != 101) {
                try {
                    // Only live messages count as unread replies: not history (front) and not a
                    // reload (break_chain). A message with no replyTo throws inside the try, is
                    // not tracked, and is still appended.
                    if (!front && !break_chain &&
                            TextUtils.equals(m.replyTo.from, UserInfoManager.getUserId(MainApplication.getInstance()))
                            && !readReplyChatMsg.contains(m)) {
                        unreadReplyChatMsg.add(0, m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                data.add(m);
            }
        }
        List<ChatMessage> items = new ArrayList<>();
        for (ChatMessage m : data) {
            // Type -1 becomes a welcome tip. Types 7, 12, 10, 11 and 13 are handled as commands
            // and not shown. Any other positive type is appended. Zero and other negatives are
            // only logged.
            if (m.type == -1) {
                try {
                    ChatWelcomeCommand command = new Gson()
                            .fromJson(m.chatCommandStr, ChatWelcomeCommand.class);
                    String welcomedNickName = command.getNick_name();
                    String welcomedCity = command.getCity();
                    ChatMessage comment = ChatMessage.createWelcomeTips(
                            String.format("欢迎 %s %s 进入群聊",
                                    TextUtils.isEmpty(welcomedCity) ? "" : welcomedCity + "的", welcomedNickName), command);
                    items.add(comment);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else if (m.type == 7) {
                chatProxy.handleLikeMsg(m);
            } else if (m.type == 12) {
                chatProxy.handleWelcomedMsg(m);
            } else if (m.type == 10) {
                RedPacketBanner banner = JsonUtils.fromJson(m.chatCommandStr, RedPacketBanner.class);
                chatGroupFuncFragment.handleRedPacketMsg(banner);
            } else if (m.type == 11) {
                RecommondUserInfoData recommondUserInfoData =
                        JsonUtils.fromJson(m.chatCommandStr, RecommondUserInfoData.class);
                chatProxy.showPersonalInfoPop(recommondUserInfoData);
            } else if (m.type == 13) {
                handleRemove(m);
            } else if (m.type > 0) {
                items.add(m);
            } else {
                Log.e("xgroup", "chat message not append" + m.type + " " + m.to);
            }
        }
        if (!items.isEmpty()) {
            // Vibrates for 100 ms on every appended batch after the first.
            if (!mFirstJoinChat) {
                Vibrator vibrator = (Vibrator) ServiceFetcher.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(100);
                }
            }
            mFirstJoinChat = false;
            // flush clears the current list so a reload replaces content instead of adding to it.
            if (break_chain) {
                chatListComponent.flush();
            }
            chatListComponent.append(items, autoPlay, front);
            fetchMsgDetails(items);
        }
    }

    /**
     * A removal command whose uid matches the current user shows a toast and ends the screen.
     * Removals of other users are ignored, and bad JSON is printed.
     */
    private void handleRemove(ChatMessage m) {
        try {
            JSONObject jsonObject = new JSONObject(m.chatCommandStr);
            String uid = jsonObject.optString("uid");
            if (TextUtils.equals(uid, UserInfoManager.getUserId(getActivity()))) {
                Toaster.show("您已被管理员请出群～");
                onChatGroupError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests server details for the appended messages and attaches them by uid. It also updates
     * flower counts per sender, then refreshes the list.
     */
    private void fetchMsgDetails(List<ChatMessage> message) {
        try {
            JSONArray jsonArray = new JSONArray();
            Map<String, ChatMessage> dic = new HashMap<>();
            // Messages without a uid are skipped. If none have one, no request is made. Duplicate
            // uids collapse to the last message in the map.
            for (ChatMessage m : message) {
                if (!TextUtils.isEmpty(m.uid)) {
                    jsonArray.put(m.uid);
                    dic.put(m.uid, m);
                }
            }
            if (dic.isEmpty()) {
                return;
            }

            JSONObject jsonObject = new JSONObject()
                    .put("group_id", mGroupId)
                    .put("msg_ids", jsonArray);
            // The response is delayed by one second before the details are applied on the main
            // thread. Errors are ignored.
            Speedy.get().appendObservalApi(ChatRoomApi.class)
                    .getMsgDetails(jsonObject.toString())
                    .delay(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RealRsp<MsgDetailResponse>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(RealRsp<MsgDetailResponse> value) {
                            for (MsgDetailResponse.MsgInfosBean msg : value.data.getMsgInfos()) {
                                String id = msg.getMsgId();
                                ChatMessage msgHit = dic.get(id);
                                if (msgHit != null) {
                                    msgHit.msgDetail = msg;
                                    try {
                                        ChatManager.get().setUserFlowerCount(msgHit.from, msgHit.msgDetail.getFlowerCount());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            chatListComponent.refresh();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one recalled message, then runs the recall-warning throttle with its id.
     */
    @Override
    public void recall(long msgId) {
        if (chatListComponent != null) {
            chatListComponent.recall(msgId);
        }
        checkMsgWarningDialog(String.valueOf(msgId));
    }

    /**
     * Only the first id of a non-empty batch is passed to the warning throttle.
     */
    @Override
    public void recallMsg(List<String> msgIds) {
        if (chatListComponent != null && msgIds != null && !msgIds.isEmpty()) {
            chatListComponent.recall(msgIds);
        }
        if (msgIds != null && !msgIds.isEmpty()) {
            checkMsgWarningDialog(String.valueOf(msgIds.get(0)));
        }
    }

    /**
     * EventBus delivers this on the main thread. It ends the screen unless the activity is already
     * gone or finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quit(QuitChatGroupEvent message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        onChatGroupError();
        Toaster.show("您已退出本群");
    }

    /**
     * Cancels every pending delayed task first, so no pop or post-login refetch runs after the
     * view is gone. Then it releases the adapter and proxy, disposes the room, clears flower data,
     * and unregisters from EventBus.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        chatAdapter.release();
        chatProxy.onDestory();
        doDispose();
        ChatManager.get().clearFlowerData();
        EventBus.getDefault().unregister(this);
        LoginManager2.getInstance().clearActivity();
    }

    private boolean checkTextSecurity() {
        return false;
    }

    private boolean ensureImageUploading() {
        return false;
    }

    /**
     * Sends a copy of the failed message through the normal path, so it gets a new pending entry.
     * Audio resends are also logged.
     */
    @Override
    public void resend(ChatMessage message) {
        if (checkBanned()) {
            return;
        }
        ChatMessage resend = ChatMessage.copy(message);
        if (message.type == 3) {
            EventLogger.getInstance().logEvent(new GroupAudioMessageResent(mGroupId));
        }
        sendMessage(resend);
    }

    /**
     * Always hides the input panels. It returns true only when the keyboard was showing and has
     * been hidden, which tells dispatchTouchEvent to consume the touch.
     */
    public boolean maybeHideInput() {
        chatInputView.hidePanels();
        if (KeyboardUtil.isKeyboardShowing(getActivity())) {
            KeyboardUtil.hideKeyboard(getActivity());
            return true;
        }
        return false;
    }

    /**
     * Adapter from input-bar events to this fragment's handlers.
     */
    private class InternalImp implements ChatInputCallback {

        @Override
        public void onInputChange(String type) {
            onChatGroupInputChange(type);
        }

        @Override
        public void OnSoftPop(int offset) {
            onKeyboardChange(offset);
        }

        @Override
        public void recordStart() {
            // Starting a recording cancels the pending hint and marks this group's tips as seen.
            // It also pauses list playback, so playback does not mix with recording.
            saveTips();
            try {
                chatListComponent.inactive();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void recordCancel(boolean isCanceled) {
        }

        @Override
        public void recordError(int code) {
        }

        @Override
        public void recordFinish(int seconds, String audioPath) {
            onWishAudioRecordFinish(seconds, audioPath, "");
        }

        @Override
        public void mayCancel() {
        }

        @Override
        public void mayRecover() {
        }

        @Override
        public void clickEmoji(int position, EmojiEntity emoji, boolean emojiVisible) {
            // Logged-out emoji taps open a login dialog. The emoji is not parked for resend.
            if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
                LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.group_chat.toString())
                        .loginWithDialog(getActivity(), new LoginKey() {
                            @Override
                            public void onLoginSuccess() {
                                onLogin();
                            }

                            @Override
                            public void onLoginCancel() {

                            }

                            @Override
                            public void onLoginFail(EMConstant.LoginFailEnum failEnum) {

                            }
                        })
                        .setTitle("登录后才可发送表情")
                        .show();
            } else {
                sendGifMsg(position, emoji, emojiVisible);
            }
        }

        @Override
        public void clickEmojiBtn() {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("group_id", mGroupId);
                LogReporter.getInstance().reportEvent("group_emoji_clk", "", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void clickAddBtn() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("group_id", mGroupId);
            LogReporter.getInstance().reportEvent("group_add_clk", null, params);
        }

        @Override
        public void sendMsg(String msg) {
            onTextSend(msg, "chat");
        }
    }

    /**
     * Handles header actions: manage, quit and share.
     */
    private class InternalUICallback implements ChatGroupLayout.ChatUIChangeCallBack {
        @Override
        public void more() {
            try {
                EventLogger.getInstance().logEvent(new GroupManage(mGroupId));
                // Opens group management with the cached room's group info. A missing room throws
                // inside the try and nothing opens.
                ChatManagerActivity.start(getActivity(), ChatManager.get().getChatRoom(mGroupId).getChatGroup()
                        .getGroup_infos(), 0, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs the back-press logic (logging or dismissing) and then finishes the activity
         * regardless.
         */
        @Override
        public void quit() {
            onBackPressed();
            getActivity().finish();
        }

        @Override
        public void chatUIInvisible() {
        }

        @Override
        public void chatUIVisible() {
        }

        @Override
        public void share() {
            try {
                saveTips();
                chatProxy.showShare();
                // Stores "1" so onLoadingFinish stops highlighting the share button.
                PrefsStore.putFirstLoadString(getActivity(), "is_click_group_share", "1");
                Map<String, Object> map = new HashMap<>();
                map.put("group_id", mGroupId);
                LogReporter.getInstance().reportEvent("group_share_clk", "", map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ChatProxy getProxy() {
        return chatProxy;
    }

    @Override
    public String getSingleTabToast() {
        return AppManger.getInstance().getApp().getString(R.string.press_chat);
    }


    /**
     * The chat client is pre-initialized on attach, ahead of onStart and any history request.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ChatManager.get().preInitRongCloud();
    }

    /**
     * A join failure from elsewhere is handled as a fatal enter error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatGroupJoinFailEvent(ChatGroupJoinFailEvent e) {
        handleError(e.getE(), true);
    }

    /**
     * Cancels the pending hint and adds this group's id to the stored "tips" set, so handleTips
     * skips the speak guide on later visits.
     */
    private void saveTips() {
        handler.removeMessages(MSG_HINTS);
        Set<String> sets = AppContextHolder.getAppContext()
                .getSharedPreferences("XGroup_hints", Context.MODE_PRIVATE)
                .getStringSet("tips", new HashSet<>());
        // Copies the set before changing it, because the set returned by SharedPreferences must
        // not be modified in place.
        Set<String> newSets = new HashSet<>(sets);
        String groupId = null;
        // Takes the id from the cached room. If the room is missing, the exception is printed and
        // nothing is stored.
        try {
            groupId = ChatManager.get().getChatRoom(mGroupId).getChatGroup().getGroup_infos().getGroup_id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(groupId)) return;
        newSets.add(groupId);
        AppContextHolder.getAppContext().getSharedPreferences("XGroup_hints", Context.MODE_PRIVATE)
                .edit()
                .putStringSet("tips", newSets)
                .apply();
    }

    /**
     * Plays the flower animation once. A call made while it is already playing is ignored.
     */
    @Override
    public void showRecentFlowerAnimator() {
        if (lottieAnimationView.isAnimating()) {
            return;
        }
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.addAnimatorListener(new AnimatorListenerWrapper() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener removes itself and hides the view when the animation ends, so
                // listeners do not pile up over repeated plays.
                lottieAnimationView.removeAnimatorListener(this);
                lottieAnimationView.setVisibility(View.GONE);
            }
        });
        lottieAnimationView.playAnimation();
    }


    /**
     * Fetches a message by id and passes the parsed message to popReply(ChatMessage). Missing data
     * is ignored.
     */
    public void popReply(String messageId) {
        ChatManager.get().fetchChatGroupMsgById(messageId)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        addDisposable(disposable);
                    }
                })
                .subscribe(new Observer<RealRsp<ReplyMsg>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(RealRsp<ReplyMsg> value) {
                        if (value != null
                                && value.data != null
                                && value.data.getMsg_info() != null) {
                            popReply(value.data.getMsg_info().parseMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void popReply(ChatMessage replyMsg) {

    }

    /**
     * Opens the single-message reply panel for a message. It logs the click, shows the quoted
     * message, stores it as replyMsg, and switches the input to a reply prompt with the sender's
     * name.
     */
    private void handlePopReply(ChatMessage replyMsg, String style) {
        saveTips();
        HashMap<String, Object> param = new HashMap<>();
        param.put("group_id", mGroupId);
        param.put("to_uid", replyMsg.from);
        param.put("message_id", replyMsg.uid);
        param.put("message_type", chatProxy.getLogMessageType(replyMsg));
        param.put("style", style);
        LogReporter.getInstance().reportEvent("group_reply_clk", "", param);
        replyBg.setVisibility(View.VISIBLE);
        rlReplyContainer.setVisibility(View.VISIBLE);
        // The reply view is created and added once, then reused with new data each time.
        if (chatViewReply == null) {
            chatViewReply = new ChatViewReply(getActivity());
            flReplyInfoContainer.addView(chatViewReply);
        }
        chatViewReply.setData(replyMsg);
        chatViewReply.setVisibility(View.VISIBLE);
        this.replyMsg = replyMsg;
        replyMode = true;
        // Pausing the list is posted, so it runs after the current work on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                chatListComponent.inactive();
            }
        });
        chatInputView.showAudioInput();
        applyInputState(true, "按住回复 " + replyMsg.name);
    }

    /**
     * Shows unread replies one card at a time, starting at index 0. An empty list hides the card
     * area and closes the REPLY_RECENT pop.
     */
    public void popRecentReply(final List<ReplyResult> unreadMessage) {
        if (unreadMessage.size() > 0) {
            saveTips();
            currentIndex = 0;
            rootView.findViewById(R.id.ll_recent_reply).setVisibility(View.VISIBLE);
            refreshReplyData(unreadMessage.get(currentIndex), unreadMessage.size());
            Map<String, Object> params = new HashMap<>();
            params.put("group_id", mGroupId);
            LogReporter.getInstance().reportEvent("group_reply_card_show", "", params);
            replyBg.setVisibility(View.VISIBLE);
            recentReplyMode = true;
            replyTitle.setText("你收到了" + unreadMessage.size() + "条回复消息");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    chatListComponent.inactive();
                }
            });
            replyPrivous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buttons' enabled state, set in refreshReplyData, keeps currentIndex
                    // between 0 and size-1 before it is moved.
                    if (!replyPrivous.isEnabled()) {
                        return;
                    }
                    refreshReplyData(unreadMessage.get(--currentIndex), unreadMessage.size());
                }
            });
            replyNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!replyNext.isEnabled()) {
                        return;
                    }
                    refreshReplyData(unreadMessage.get(++currentIndex), unreadMessage.size());
                    Map<String, Object> params1 = new HashMap<>();
                    params1.put("group_id", mGroupId);
                    LogReporter.getInstance().reportEvent("group_reply_next_clk", "", params1);
                }
            });
        } else {
            rootView.findViewById(R.id.ll_recent_reply).setVisibility(View.GONE);
            onBottomViewDismiss(GroupBottomViewManager.ViewType.REPLY_RECENT);
        }
    }

    /**
     * Full close: also hides the backdrop and restores the normal input.
     */
    private void dismissReply() {
        dismissReply(true);
    }

    /**
     * With dismiss false, only the reply state and panel are cleared. The backdrop and reply input
     * stay for recent-reply mode.
     */
    private void dismissReply(boolean dismiss) {
        if (dismiss) {
            replyBg.setVisibility(View.GONE);
            applyInputState(false, null);
        }
        replyMode = false;
        replyMsg = null;
        rlReplyContainer.setVisibility(View.GONE);
        onBottomViewDismiss(GroupBottomViewManager.ViewType.REPLY);
    }

    /**
     * Leaves recent-reply mode. It hides the cards, stops adapter voice playback, restores the
     * normal input, and closes the REPLY_RECENT pop.
     */
    private void dissmisRecentReply() {
        replyBg.setVisibility(View.GONE);
        recentReplyMode = false;
        rootView.findViewById(R.id.ll_recent_reply).setVisibility(View.GONE);
        chatAdapter.stopVoice();
        applyInputState(false, null);
        onBottomViewDismiss(GroupBottomViewManager.ViewType.REPLY_RECENT);
    }

    /**
     * Updates the paging controls for currentIndex and shows the pair of messages. For size 3 at
     * index 0, previous is disabled and next reads "(2)". At index 2, next is disabled and its
     * label has no count.
     */
    private void refreshReplyData(ReplyResult replyResult, int size) {
        try {
            // The buttons and labels are updated before decoding, so they stay correct even if
            // decoding fails below.
            replyPrivous.setEnabled(currentIndex > 0);
            replyNext.setEnabled(currentIndex < size - 1);
            if (size - currentIndex - 1 > 0) {
                replyNext.setText("下一条(" + (size - currentIndex - 1) + ")");
            } else {
                replyNext.setText("下一条");
            }
            if (size == 1) {
                llPageTurning.setVisibility(View.GONE);
            } else {
                llPageTurning.setVisibility(View.VISIBLE);
            }
            // Each side is Base64 (NO_WRAP) JSON of a ChatGroupMsg, parsed into a ChatMessage. The
            // original message is listed first, then the reply.
            ChatMessage fromMsg = new Gson().fromJson(
                    new String(Base64.decode(replyResult.getReply_message_from().getBytes(), Base64.NO_WRAP)),
                    ChatGroupMsg.class).parseMsg();
            ChatMessage toMsg = new Gson().fromJson(
                    new String(Base64.decode(replyResult.getReply_message_to().getBytes(), Base64.NO_WRAP)),
                    ChatGroupMsg.class).parseMsg();
            List<ChatMessage> messageList = new ArrayList<>();
            messageList.add(toMsg);
            messageList.add(fromMsg);
            chatAdapter.resetData(messageList);
            // Voice replies from this card answer the original message (toMsg), addressed by its
            // sender name.
            replyMsg = toMsg;
            chatListComponent.inactive();
            chatInputView.showAudioInput();
            applyInputState(true, "按住回复 " + replyMsg.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ChatMessage> unreadReplyMsg() {
        return unreadReplyChatMsg;
    }

    /**
     * Moves a message from unread to read. Adding to the read list is skipped if it is already
     * there, so it never holds duplicates.
     */
    @Override
    public synchronized void readReply(ChatMessage others) {
        unreadReplyChatMsg.remove(others);
        if (!readReplyChatMsg.contains(others)) {
            readReplyChatMsg.add(others);
        }
    }

    /**
     * Redraws the recent-reply list after outside changes.
     */
    @Override
    public void notifyRecentReplyList() {
        rvRecent.getAdapter().notifyDataSetChanged();
    }

    /**
     * Reply mode shows only voice input, with the given prompt, and hides text, emoji and media.
     * Normal mode restores the default prompt and all input types.
     */
    public void applyInputState(boolean reply, String text) {
        if (reply) {
            chatInputView.setStartRecordText(text);
            chatInputView.setInputTypeVisible(false);
            chatInputView.showAudioInput();
            chatInputView.setEmojiVisible(false);
            chatInputView.setMultiMediaVisible(false);
            chatInputView.setVoiceBackground(R.drawable.emoji_audio_record_btn_bg);
            chatInputView.setVoiceTextIcon(R.drawable.mic_black);
            chatInputView.setVoiceTextColor(getResources().getColor(R.color.primary_text_color_with_bg));
        } else {
            chatInputView.setStartRecordText("按住聊天");
            chatInputView.setInputTypeVisible(true);
            chatInputView.showAudioInput();
            chatInputView.setEmojiVisible(true);
            chatInputView.setMultiMediaVisible(true);
            chatInputView.setVoiceBackground(R.drawable.emoji_audio_record_btn_bg);
            chatInputView.setVoiceTextColor(getResources().getColor(R.color.primary_text_color_with_bg));
            chatInputView.setVoiceTextIcon(R.drawable.mic_black);
        }
    }

    /**
     * The greeting uses the config's new_user_greet_text when it is set, otherwise the built-in
     * text. It goes through onTextSend with style "hi", so it is still subject to the ban, login
     * and security gates. When login is needed, onTextSend parks it in resendText.
     */
    private void showSpeakGuideView() {
        // The view goes to the manager. On show, handleTips decides whether it stays.
        SpeakGuideView speakGuideView = new SpeakGuideView(getActivity(),
                ChatGroupFragment.this, new SpeakGuideView.OnSayHelloListener() {
            @Override
            public void onSayHello() {
                String text = "大家好，相识是缘，让我们聊起来~";
                if (chatRoomConfig != null && !TextUtils.isEmpty(chatRoomConfig.new_user_greet_text)) {
                    text = chatRoomConfig.new_user_greet_text;
                }
                onTextSend(text, "hi");
            }
        });
        groupBottomViewManager.show(speakGuideView);

    }

    /**
     * On the first visit to a group, this records the group, initializes the guide, schedules its
     * auto-dismiss after WELCOME_DELAY_MILLIS and logs the exposure. On later visits it closes the
     * guide at once.
     */
    private void handleTips(IBottomPopView iBottomPopView) {
        Set<String> sets = AppContextHolder.getAppContext()
                .getSharedPreferences("XGroup_hints", Context.MODE_PRIVATE)
                .getStringSet("tips", new HashSet<>());
        if (TextUtils.isEmpty(mGroupId))
            return;
        if (sets.contains(mGroupId)) {
            onBottomViewDismiss(GroupBottomViewManager.ViewType.SPEAK_GUIDE);
        } else {
            sets = new HashSet<>(sets);
            sets.add(mGroupId);
            AppContextHolder.getAppContext()
                    .getSharedPreferences("XGroup_hints", Context.MODE_PRIVATE)
                    .edit()
                    .putStringSet("tips", sets)
                    .apply();
            iBottomPopView.init();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (groupBottomViewManager.getCurrentBottomView() != null &&
                            groupBottomViewManager.getCurrentBottomView().getType() ==
                                    GroupBottomViewManager.ViewType.SPEAK_GUIDE) {
                        groupBottomViewManager.getCurrentBottomView().onDismiss();
                    }
                }
            }, WELCOME_DELAY_MILLIS);
            Map<String, Object> param = new HashMap<>();
            param.put("group_id", mGroupId);
            LogReporter.getInstance().reportEvent("group_hi_show", "", param);
        }
    }

    /**
     * A drawable of -1 means the current voice background is kept, and only clickability changes.
     */
    @Override
    public void setChatInputViewEnable(boolean clickable, int drawable) {
        chatInputView.setVoiceClickable(clickable);
        if (drawable != -1) {
            chatInputView.setVoiceBackground(drawable);
        }
    }

    /**
     * Leaves the edit-info scene. It restores the normal input, submits the selected tags with the
     * given audio URL, and closes the pop. Any failure is printed.
     */
    @Override
    public void onEditUserInfoPopDismiss(String url) {
        try {
            chatMsgScene = SCENE_CHAT;
            applyInputState(false, null);
            setChatInputViewEnable(true, R.drawable.emoji_audio_record_btn_bg);
            sendUserInfo((EditUserInfoView) groupBottomViewManager.getCurrentBottomView(),
                    url);
            onBottomViewDismiss(GroupBottomViewManager.ViewType.EDIT_USER_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the dismissal to the manager.
     */
    @Override
    public void onBottomViewDismiss(GroupBottomViewManager.ViewType type) {
        groupBottomViewManager.onDismiss(type);
    }

    /**
     * Runs only when the room has to_be_lover 1, the user is logged in and not banned. Users with
     * sex 2 get the edit-info pop once. Everyone else gets the say-hello pop once. Each is delayed
     * by its config value in seconds × 1000.
     */
    private void checkEditUserInfoPop() {
        ChatRoom chatRoom = ChatManager.get().getChatRoom(mGroupId);
        // Expects the room to be cached. This method runs inside the first posted task of
        // fetchGroupData, whose catch reports any exception.
        if (chatRoom.getChatGroup().getGroup_infos().getTo_be_lover() == 1
                && UserInfoManager.isLogin(AppManger.getInstance().getApp())
                && !ChatManager.get().isBanned()) {
            String is_showed_user_info_pop = PrefsStore.getFirstLoadString(MainApplication.getInstance(),
                    UserInfoManager.getUserId(MainApplication.getInstance()) + "_is_showed_user_info_pop");
            if (!is_showed_user_info_pop.equals("1") && UserInfoManager.getSex(getActivity()) == 2) {
                handler.sendEmptyMessageDelayed(MSG_SHOW_EDIT_USRINFO_POP,
                        ClientConfig.getChatGroupEditUserDelayTime() * 1000);
            } else {
                String is_showed_say_hi_pop = PrefsStore.getFirstLoadString(MainApplication.getInstance(),
                        UserInfoManager.getUserId(MainApplication.getInstance()) + "_is_showed_say_hello_pop");
                if (!is_showed_say_hi_pop.equals("1") && UserInfoManager.getSex(getActivity()) != 2) {
                    handler.sendEmptyMessageDelayed(MSG_SHOW_SAY_HELLO_POP,
                            ClientConfig.getChatGroupSayHelloDelayTime() * 1000);
                }
            }
        }
    }

    /**
     * Loads the tag options, then shows the edit-info view. Errors are ignored, so the pop just
     * does not appear.
     */
    private void showEditUserInfoPop() {
        mPresenter.fetchPersonalDataOption()
                .subscribe(new Observer<List<EditUserInfoTag>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<EditUserInfoTag> value) {
                        EditUserInfoView editUserInfoView = new EditUserInfoView(getActivity(),
                                ChatGroupFragment.this, value, ChatGroupFragment.this);
                        groupBottomViewManager.show(editUserInfoView);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Pauses the current bottom pop when the fragment pauses.
     */
    private void pauseBottomPop() {
        groupBottomViewManager.onPause();
    }

    /**
     * Runs the per-type setup when the manager shows a pop. Any exception dismisses that pop, so a
     * broken pop does not stay on screen.
     */
    @Override
    public void onBottomViewShow(IBottomPopView bottomPopView) {
        try {
            switch (bottomPopView.getType()) {
                case SPEAK_GUIDE:
                    handleTips(bottomPopView);
                    break;
                // Pauses the list, switches to the edit-info scene with a disabled voice button,
                // and stores the shown flag for this user.
                case EDIT_USER_INFO:
                    chatListComponent.inactive();
                    bottomPopView.init();
                    chatMsgScene = SCENE_EDIT_USER_INFO;
                    applyInputState(true, "按住说话 打个招呼");
                    setChatInputViewEnable(false, R.drawable.chat_group_audio_bt_unenable_bg);
                    PrefsStore.putFirstLoadString(MainApplication.getInstance(),
                            UserInfoManager.getUserId(MainApplication.getInstance()) + "_is_showed_user_info_pop", "1");
                    Map<String, Object> param = new HashMap<>();
                    param.put("group_id", mGroupId);
                    LogReporter.getInstance().reportEvent("group_date_info_show", "", param);
                    break;
                // Stores the say-hello shown flag. The recommended user's uid is logged when the
                // pop carries extra data.
                case HELLO_INFO:
                    chatListComponent.inactive();
                    bottomPopView.init();
                    PrefsStore.putFirstLoadString(MainApplication.getInstance(),
                            UserInfoManager.getUserId(MainApplication.getInstance()) + "_is_showed_say_hello_pop", "1");
                    Map<String, Object> map = new HashMap<>();
                    map.put("group_id", mGroupId);
                    if (bottomPopView.getExtra() != null) {
                        map.put("to_uid", ((RecommondUserInfoData) bottomPopView.getExtra().get("data")).getUid());
                    }
                    LogReporter.getInstance().reportEvent("group_date_pop_show", "", map);
                    break;
                // Expects "like_num" as a Long and "like_users" as a list, matching the map that
                // fetchLike builds.
                case RECENT_FLOWER:
                    recentFlower.show((Long) bottomPopView.getExtra().get("like_num"),
                            (List) bottomPopView.getExtra().get("like_users"), this);
                    break;
                case REPLY_RECENT:
                    if (bottomPopView.getExtra() != null) {
                        popRecentReply((List<ReplyResult>) bottomPopView.getExtra().get("reply_list"));
                    }
                    break;
                case REPLY:
                    if (bottomPopView.getExtra() != null) {
                        handlePopReply((ChatMessage) bottomPopView.getExtra().get("chat_message"),
                                (String) bottomPopView.getExtra().get("style"));
                    }
                    break;
                case MSG_WARNING:
                    chatProxy.showMsgWaringDialog((String) bottomPopView.getExtra().get("msg_id"));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            onBottomViewDismiss(bottomPopView.getType());
            e.printStackTrace();
        }
    }

    /**
     * Reply pops close through their own dismiss methods, which restore the input before telling
     * the manager. Other types go straight to the manager.
     */
    @Override
    public void onBottomViewDismiss(IBottomPopView bottomPopView) {
        switch (bottomPopView.getType()) {
            case REPLY:
                dismissReply();
                break;
            case REPLY_RECENT:
                dissmisRecentReply();
                break;
            default:
                groupBottomViewManager.onDismiss(bottomPopView.getType());
                break;
        }
    }

    /**
     * Ignores any recall within 60 s of the last one it handled, and records the time even when no
     * pop is shown. Recalls at 0 s and 30 s pass once. Another at 70 s passes the first gate
     * again.
     */
    private void checkMsgWarningDialog(String msgId) {
        long now = System.currentTimeMillis();
        if (now - lastReceiveRecallMsgTime < 60 * 1000) {
            return;
        }
        lastReceiveRecallMsgTime = now;
        if (!TextUtils.isEmpty(msgId) && isShowTime()) {
            Map<String, Object> param = new HashMap<>();
            param.put("msg_id", msgId);
            groupBottomViewManager.show(GroupBottomViewManager.ViewType.MSG_WARNING, param);
        }
    }

    /**
     * True once more than an hour has passed since the stored last-shown time of the warning.
     */
    private boolean isShowTime() {
        return System.currentTimeMillis() - PrefsStore.getMsgWarningShowTime(getActivity()) > INTERVAL_MSG_WARNING_SHOW;
    }

    /**
     * Sends a song voice message with no reply target. A missing room only breaks the log event,
     * which is caught, and the send still happens.
     */
    @Override
    public void onMusicRecord(int duration, String voicePath, Music music) {
        try {
            EventLogger.getInstance().logEvent(new GroupMessageSent(EMConstant.GroupMessageSentSource.audio,
                    "song",
                    mGroupId,
                    ChatManager.get().getChatRoom(mGroupId).getTotalUserCount(),
                    replyMsg != null ? replyMsg.from : ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMessage(ChatMessage.selfVoice(voicePath, duration, null, music));
    }

    /**
     * Returns this fragment itself, which is the object providers expect as the function host.
     */
    @Override
    public ChatGroupFragment getChatGroupFuncFragment() {
        return this;
    }

    @Override
    public OnBottomPopListener getOnBottomPopListener() {
        return this;
    }

    static {
        // Runs when the class loads, so TAG is set before any instance exists.
        TAG = ChatGroupFragment.class.getSimpleName();
    }

    /**
     * Null-object proxy used as the starting chatProxy. Every call does nothing and
     * getChatListComponent returns null, so nothing handled through the proxy happens before
     * onGroupInfoMount.
     */
    public static class DummyChatProxy implements ChatProxy {

        @Override
        public void onTextSend(String text) {

        }

        @Override
        public void onTextSend(String text, String style) {

        }

        @Override
        public void onUpdate() {

        }

        @Override
        public void onLogin() {

        }

        @Override
        public void showUserDialog(String uid) {

        }

        @Override
        public void onDestory() {

        }

        @Override
        public void popReply(ChatMessage replyMsg, String style) {

        }

        @Override
        public void popReply(String uid, String style) {

        }

        @Override
        public void popLyricPanel(Music music, boolean autoSearch, String sourceName, HashMap<String, String> params) {

        }

        @Override
        public void refresh() {

        }

        @Override
        public void onMessageResend(ChatMessage message) {

        }

        @Override
        public void shareVoice(ChatMessage message) {

        }


        @Override
        public void readReply(ChatMessage others) {

        }

        @Override
        public void hideReplyNav() {

        }

        @Override
        public void showMsgWaringDialog(String msgId) {

        }

        @Override
        public void addDisposable(Disposable disposable) {

        }

        @Override
        public void showShare() {

        }

        @Override
        public void showLottieAnimator() {

        }

        @Override
        public void applyLike(ChatMessage message, int[] loc, String msg) {

        }

        @Override
        public ChatListComponent getChatListComponent() {
            return null;
        }

        @Override
        public void showReplyNav() {

        }

        @Override
        public void handleWelcomedMsg(ChatMessage message) {

        }

        @Override
        public void requestPersonalInfoPop() {

        }

        @Override
        public void showPersonalInfoPop(RecommondUserInfoData data) {

        }

        @Override
        public void handleLikeMsg(ChatMessage message) {

        }

        @Override
        public void intentToMyRedPacketList(ChatMessage message) {

        }

        @Override
        public void showOpenRedPacketDialog(int money, ChatMessage message) {

        }

        @Override
        public int getLogMessageType(ChatMessage message) {
            return 0;
        }

        @Override
        public void updateGroupInfoBean(ChatGroup.GroupInfosBean bean) {
        }
    }

    /**
     * Forwards the welcome text parts straight to the welcome layout.
     */
    @Override
    public void displayWelcomeLayout(String welcomed, String city,
            String welcomedCity, String welcomedGroup, boolean male) {
        welcomeLayout.display(welcomed, city, welcomedCity, welcomedGroup, male);
    }
}
