/*
 * Runs the header panel of a chat group screen: the admin card with topic audio and a countdown,
 * the flower rank strip, the unread-reply prompt, the go-to-bottom button, the red packet banner
 * and a watering animation at the touch point. initData binds the views and their listeners. It
 * then embeds the ChatListCellFragment given through setFragment, so that setter has to run first.
 * render stores the ChatGroup that onResume later reads to refresh the admin's online label, and
 * renderPanel fills in the admin card. Topic audio goes through the shared AudioPlayer singleton,
 * tracked by isAdminPlaying and mDuration. EventBus events and WeakHandler messages stop the
 * audio, start the animation, re-enable scrolling and close the banner.
 */
package com.lorvidor.lazymelon.chatgroup.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.chatgroup.ChatGroupFragment;
import com.lorvidor.lazymelon.chatgroup.ChatManager;
import com.lorvidor.lazymelon.chatgroup.adapter.ChatAdapter;
import com.lorvidor.lazymelon.chatgroup.adapter.FlowerRankAdapter;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.RankData;
import com.lorvidor.lazymelon.chatgroup.model.RedPacketBanner;
import com.lorvidor.lazymelon.chatgroup.view.RankAuthorView;
import com.lorvidor.lazymelon.chatgroup.view.RedPacketBannerMarqueeView;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.pip.api.UserApi;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.player.AudioPlayerListener;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.ScreenSizeUtils;
import com.lorvidor.lazymelon.view.VoiceStatusView;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;
import com.zalretor.libs.glide.ImageLoader2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WeakMessageListener so the delayed messages sent through mHandler come back to
 * handleWeakMessage on the main thread.
 */
public class ChatGroupFuncFragment extends BaseFragment implements WeakHandler.WeakMessageListener {
    public static void main(String[] args) {

    }
    public static final String VIDEO_ENTITY = "VIDEO_ENTITY";
    /**
     * Argument key for the string initData reads into videoData. ChatManager.getChatRoom takes it
     * as a room key, and several reported events log it as group_id.
     */
    public static final String VIDEO_DATA = "VIDEO_DATA";

    /**
     * Argument key for a boolean read with getBoolean. A missing key reads as false, and false
     * hides the admin header.
     */
    public static final String ADMIN_SHOW = "ADMIN_SHOW";

    private FlowerRankAdapter rankAdapter;
    private RecyclerView rvRank;
    private RecyclerView rvChatGroup;
    private View llRank;
    private RelativeLayout rlFlowerRank;
    private RankAuthorView rankAvatar;
    private TextView tvReplyBtn;
    private TextView mTvPanelFlower;
    private ImageView flowerRankEntrance;
    private ImageView ivCloseRank;
    private RelativeLayout rlRedPacketBanner;
    private RedPacketBannerMarqueeView mvBannerInfo;
    private ImageView ivCloseBanner;
    /**
     * What value of the message that hides the red packet banner. handleRedPacketMsg schedules it
     * for the banner's end time.
     */
    private static final int MSG_HIDE_RED_PACKET_BANNER = 10011;

    /**
     * Read only by the ThumbEvent handler, which uses the input bar's height to skip animations
     * too close to the bottom of the screen.
     */
    private IChatInputView mIChatInputView;
    /**
     * Room key taken from the VIDEO_DATA argument. toggle and the go-to-bottom button pass it to
     * ChatManager.getChatRoom.
     */
    private String videoData;
    private TextView tvOnline;
    private LottieAnimationView lottie;
    private View gotoBottom;
    private View lyric;
    private ChatProxyProvider proxy;
    /**
     * Assigned by render. setAdminOnline and onResume read the admin uid from it, so before render
     * runs those lookups fail inside their try blocks.
     */
    private ChatGroup chatGroup;
    private Disposable tick;

    public RecyclerView getRvChatGroup() {
        return rvChatGroup;
    }
    public void setIChatInputView(IChatInputView IChatInputView) {
        mIChatInputView = IChatInputView;
    }

    private InputMethodManager mInputMethodManager;
    private ChatListCellFragment fragment;
    private TextView tvXgroupDur;
    private LottieAnimationView mThumbView;
    private View mHeadView;
    /**
     * Set true by toggle and by the player's onPlay callback, and cleared by stopTitleVoice.
     * toggle uses it to choose between starting and stopping the audio.
     */
    private boolean isAdminPlaying = false;
    /**
     * Remaining topic audio in whole seconds, as computed in onDuration. stopTitleVoice resets it
     * to 0.
     */
    private int mDuration;
    private View llReply;
    private VoiceStatusView voiceStatusView;

    /**
     * Delivers messages 1000 (auto scroll) and MSG_HIDE_RED_PACKET_BANNER to handleWeakMessage.
     */
    private Handler mHandler = new WeakHandler(this);




    public void setScroll(boolean isAuto){

    }
    public void stop() {

    }


    /**
     * Public entry point used by toggle and by the player's error and completion callbacks. All
     * the reset work happens in stopTitleVoice.
     */
    public void stopVoice() {
       stopTitleVoice();
    }
    /**
     * Stops the shared player, then returns the controller to its idle look: a small gray
     * background at 30x30 dp. The duration label goes back to the full topic duration. Everything
     * runs inside one try block, so an exception at any step leaves the later steps undone.
     */
    private void stopTitleVoice(){
        try {
            isAdminPlaying = false;
            mDuration = 0;
            AudioPlayer.getInstance().stop();
            voiceStatusView.stopAnimation(false);
            voiceStatusView.setBackground(voiceStatusView.getResources().getDrawable(R.drawable.chat_group_item_voice_gray_small_bg));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceStatusView.getLayoutParams();
            layoutParams.width = DensityUtil.dpToPx(getActivity(), 30);
            layoutParams.height = DensityUtil.dpToPx(getActivity(), 30);
            voiceStatusView.setLayoutParams(layoutParams);
            // The reset duration comes from ChatManager's shared group info, not from the room
            // found through videoData.
            ChatGroup.GroupInfosBean adminInfo = ChatManager.get().getSharedGroupInfo();
            tvXgroupDur.setText(adminInfo.getTopic().getDuration() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The lyric button and toggle both go through this provider. The lyric click does nothing
     * while it is null.
     */
    public void setChatProxyProvider(ChatProxyProvider proxy) {
        this.proxy = proxy;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated onCreateView safe. onDestroyView undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // After this point ThumbEvent and ChatGroupVoiceEvent no longer reach the view-bound
        // handlers.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();

    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        super.afterCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_chat_group;
    }

    @Override
    public void initData() {
        super.initData();

        // getArguments() must be non-null here. The fragment has to be created with a Bundle
        // holding these keys.
        videoData = getArguments().getString(VIDEO_DATA);
        boolean adminShow = getArguments().getBoolean(ADMIN_SHOW);
        lottie = rootView.findViewById(R.id.lav_xgroup_loading);

        mHeadView = rootView.findViewById(R.id.rl_xgroup_admin_con);
        // Hides the whole admin card, including the voice controller, when ADMIN_SHOW is false or
        // missing.
        mHeadView.setVisibility(adminShow ? View.VISIBLE : View.GONE);

        mThumbView = rootView.findViewById(R.id.lottie_thumb);
        tvXgroupDur = rootView.findViewById(R.id.tv_xgroup_dur);

        flowerRankEntrance = rootView.findViewById(R.id.iv_flower_rank);
        rlFlowerRank = rootView.findViewById(R.id.rl_flower_rank);
        ivCloseRank = rootView.findViewById(R.id.iv_close_rank);
        llRank = rootView.findViewById(R.id.ll_rank);

        rlRedPacketBanner = rootView.findViewById(R.id.rl_red_packet_banner);
        mvBannerInfo = rootView.findViewById(R.id.mv_banner_info);
        ivCloseBanner = rootView.findViewById(R.id.iv_close);

        lyric = rootView.findViewById(R.id.iv_goto_lyric);
        lyric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(proxy != null){
                    // Asks the proxy to open the lyric panel. The arguments are passed exactly as
                    // they stand.
                    proxy.getProxy().popLyricPanel(null, true, "",null);
                }
            }
        });

        ivCloseBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRedPacketBanner();
            }
        });

        FragmentActivity activity = getActivity();
        if (activity instanceof ChatAdapter.OnSendListener) {
            ChatAdapter.OnSendListener onSendListener = (ChatAdapter.OnSendListener) activity;
        }

        voiceStatusView = rootView.findViewById(R.id.iv_play_controller);
        // The controller button and the rl_con container both run toggle, so tapping either one
        // starts or stops the topic audio.
        voiceStatusView.setOnClickListener(v -> toggle());

        rootView.findViewById(R.id.rl_con).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        tvOnline = rootView.findViewById(R.id.tv_online);

        llReply = rootView.findViewById(R.id.ll_reply_bg);
        rankAvatar = rootView.findViewById(R.id.reply_avatar);
        tvReplyBtn = rootView.findViewById(R.id.tv_reply_button);
        gotoBottom = rootView.findViewById(R.id.iv_goto_bottom);
        gotoBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click with the room's group id. If any step of the lookup chain
                // throws, the id falls back to "0".
                HashMap map = new HashMap();
                String gid = "0";
                try {
                    gid = ChatManager.get().getChatRoom(videoData).getChatGroup().getGroup_infos().getGroup_id();
                } catch (Exception e) {

                }
                map.put("group_id", gid);
                LogReporter.getInstance().reportEvent("click_bottom_button", "", map);
                Fragment parentFragment = getParentFragment();
                // Scrolling is handled by the parent's list component. When there is no
                // ChatGroupFragment parent, the click only reports the event.
                if (parentFragment instanceof ChatGroupFragment) {
                    try {
                        ((ChatGroupFragment) parentFragment).getChatListComponent().scrollBottom();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mTvPanelFlower = rootView.findViewById(R.id.tv_panel_flower);
        rvRank = rootView.findViewById(R.id.rv_rank);
        rankAdapter = new FlowerRankAdapter();
        // Horizontal scrolling is turned off, so the strip stays still. Taps reach the touch
        // listener set in render, which forwards them to llRank.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        rvRank.setLayoutManager(layoutManager);
        rvRank.setAdapter(rankAdapter);
        // Negative offsets make the rank avatars overlap. The first item shifts 14 dp left and
        // each later item 29 dp left, and every item moves 14 dp up.
        rvRank.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int index = parent.getChildAdapterPosition(view);
                if (index == 0) {
                    outRect.left -= DensityUtil.dpToPx(getContext(), 14);
                } else {
                    outRect.left -= DensityUtil.dpToPx(getContext(), 29);
                }
                outRect.top -= DensityUtil.dpToPx(getContext(), 14);
            }
        });
        rvRank.setNestedScrollingEnabled(false);

        // The scroll listener is attached only when setFragment ran before initData. Otherwise the
        // reply prompt and the go-to-bottom button never update on scroll.
        if (fragment != null) {
            RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Scroll callbacks can arrive after the fragment is detached or before its
                    // view exists. Returning early avoids touching views that are gone.
                    if (!isAdded() || rootView == null) {
                        return;
                    }
                    // Any change of scroll state, idle included, hides and cancels the thumb
                    // animation.
                    hideThumbAnimation();
                    super.onScrollStateChanged(recyclerView, newState);
                    // When scrolling stops, unread replies take priority and show the reply
                    // prompt. Only when there are none is the go-to-bottom button re-evaluated.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (getParentFragment() instanceof ChatGroupFragment) {
                            List<ChatMessage> unread = ((ChatGroupFragment) getParentFragment()).unreadReplyMsg();
                            if (unread.size() > 0)
                                showReply(unread);
                            else {
                                dissmissReply();
                                try {
                                    //判断当前页面滑动位置和信息列表总数
                                    List<ChatMessage> msgList = ((ChatGroupFragment) getParentFragment()).getChatListComponent().dumpMessageList();
                                    int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                                    // Example: with 50 messages the threshold is 44, so a last
                                    // fully visible position of 43 shows the button and 44 hides
                                    // it. A position of -1 (none fully visible) shows it once
                                    // there are at least 6 messages.
                                    gotoBottom.setVisibility((position < msgList.size() - 6) ? View.VISIBLE : View.INVISIBLE);//在倒数6条消息时不显示返回
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        // message 1000 re-enables auto scrolling after a delay
                        mHandler.removeMessages(1000);
                        // Removing first keeps a single pending message, so each fling restarts
                        // the delay. The config value is in seconds: 5 becomes a 5000 ms delay.
                        mHandler.sendEmptyMessageDelayed(1000,
                                ClientConfig.getChatGroupAutoScrollDuration(getActivity()) * 1000);
                    }
                }
            };
            fragment.addOnScrollListener(scrollListener);
        }


        String tag = ChatListCellFragment.class.getName();
        // The list fragment is added into ll_xgroup_bg only when the child manager holds none
        // under the class-name tag, so a second initData does not stack copies. The commit runs at
        // once and is allowed after state is saved.
        if (getChildFragmentManager().findFragmentByTag(tag) == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.ll_xgroup_bg, fragment, tag)
                    .commitNowAllowingStateLoss();
        }
    }


    public void flushRank(List<RankData> data) {
        // Replaces the rank strip's data with the given list.
        rankAdapter.setData(data);
    }

    public void showReply(List<ChatMessage> chatMessages) {
        // An empty list hides the prompt and leaves the go-to-bottom button as it is.
        if (chatMessages.isEmpty()) {
            llReply.setVisibility(View.GONE);
            return;
        }
        // The reply prompt and the go-to-bottom button share a spot, so the button is hidden while
        // the prompt shows.
        gotoBottom.setVisibility(View.INVISIBLE);
        llReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getParentFragment() instanceof ChatGroupFragment && chatMessages.size() > 0) {
                    ChatGroupFragment parent = (ChatGroupFragment) getParentFragment();
                    // The click targets the last message in the list, scrolls to it and marks it
                    // read through the parent. The next idle scroll then fetches the remaining
                    // unread replies.
                    ChatMessage chatMessage = chatMessages.get(chatMessages.size() - 1);
                    try {
                        ((ChatGroupFragment) getParentFragment()).getChatListComponent().scrollToMessage(chatMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    parent.readReply(chatMessage);
                    HashMap map = new HashMap();
                    // This event logs videoData under group_id, not the id from the group info.
                    map.put("group_id", videoData);
                    LogReporter.getInstance().reportEvent("group_reply_bottom_clk", "", map);
                }
            }
        });
        llReply.setVisibility(View.VISIBLE);
        // The count is the number of messages. Three replies from one person still read "3人回复了你".
        // The avatar comes from the first message.
        tvReplyBtn.setText(chatMessages.size() + "人回复了你");
        rankAvatar.getAuthorView().loadImage(rankAvatar.getContext(), chatMessages.get(0).avatar, R.drawable.v8_author_avatar_default);
    }

    public void dissmissReply() {
        llReply.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The pending auto-scroll message is cleared on start. A pending banner-hide message is
        // kept, so a banner that was showing still closes at its end time.
        mHandler.removeMessages(1000);


    }

    /**
     * When not playing, the flag is set before playback starts, the parent's chat list is made
     * inactive, and autoPlay runs with isActiveFirst true so it does not return early. When
     * playing, stopVoice resets everything. Any exception is printed and swallowed.
     */
    private void toggle() {
        try {
            if (!isAdminPlaying) {
                isAdminPlaying = true;
                if(proxy.getProxy().getChatListComponent()!=null){
                    proxy.getProxy().getChatListComponent().inactive();
                }
                autoPlay(ChatManager.get().getChatRoom(videoData).getChatGroup().getGroup_infos(),true,true);
            } else {
                stopVoice();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * At 10000 and above the count shows in units of ten thousand with one decimal. Integer
     * division by 100 drops two digits first. Example: 123456 becomes 1234, then 12.34, formatted
     * as "12.3万". 129999 becomes 12.99 and rounds to "13.0万". Smaller counts show as plain digits.
     */
    public void setAdminFlowerNum(long adminFlowerCount) {
        if (adminFlowerCount >= 10000) {
            DecimalFormat df = new DecimalFormat("#.0");
            String tenThousands = df.format((double) (adminFlowerCount / 100) / 100);
            mTvPanelFlower.setText(tenThousands + "万");
        } else {
            mTvPanelFlower.setText(adminFlowerCount + "");
        }
    }

    /**
     * The show event is reported on every call with true, including repeated ones. Hiding uses
     * INVISIBLE, so the icon keeps its layout space.
     */
    public void lyricVisible(boolean visible){
        if(visible) {
            HashMap map = new HashMap();
            map.put("group_id", videoData);
            LogReporter.getInstance().reportEvent("group_find_lyric_icon_show","",map);
        }
        lyric.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
    }

    public ChatListCellFragment getFragment() {
        return fragment;
    }

    /**
     * Must be called before initData. initData adds this fragment as a child and attaches the
     * scroll listener to it.
     */
    public void setFragment(ChatListCellFragment fragment) {
        this.fragment = fragment;
    }

    public void render(ChatGroup chatGroup){
        // Calls made before the view exists return here without storing the group. The next render
        // call has to supply it again.
        if(rootView==null){
            return;
        }
        // Opens the flower board's event page with group_id appended. Example: "a?b=1" becomes
        // "a?b=1&group_id=7", and "a" becomes "a?group_id=7". Nothing happens when the board or
        // its URL is missing.
        llRank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chatGroup != null && chatGroup.getFlower_board() != null) {
                    if (!TextUtils.isEmpty(chatGroup.getFlower_board().getEvent_url())) {
                        String target = chatGroup.getFlower_board().getEvent_url();
                        StringBuilder sb = new StringBuilder(target);
                        if (target.contains("?")) {
                            sb.append("&");
                        } else {
                            sb.append("?");
                        }
                        target = sb.append("group_id=" + chatGroup.getGroup_infos().getGroup_id()).toString();
                        CampaignActivity.startWithTag(target, EMConstant.LoginPageSource.group_chat,"");
                        Map data = new HashMap<>();
                        data.put("group_id",chatGroup.getGroup_infos().getGroup_id());
                        LogReporter.getInstance().reportEvent("group_widget_clk", "",data);
                    }
                }
            }
        });

        // An ACTION_UP on the rank strip counts as a click on llRank. Returning false lets the
        // RecyclerView still handle the touch itself.
        rvRank.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    llRank.performClick();
                }
                return false;
            }
        });

        // The entrance becomes visible only after its bitmap loads and is hidden when loading
        // fails. With no event icon, or a finishing activity, its visibility is left unchanged.
        if(chatGroup!=null && chatGroup.getEvent_icon()!=null) {
            if (!getActivity().isFinishing()) {
                ImageLoader2.with(getActivity()).asBitmap().listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        rlFlowerRank.setVisibility(View.GONE);
                        // Returning false lets Glide continue its normal handling of the target
                        // after the listener.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        rlFlowerRank.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).load(chatGroup.getEvent_icon().getIcon_url()).into(flowerRankEntrance);
            }
        }
        // The listener captures the ChatGroup passed to this call, so each render replaces it with
        // one bound to the newer group.
        flowerRankEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatGroup != null && chatGroup.getEvent_icon()!=null) {
                    CampaignActivity.start(chatGroup.getEvent_icon().getEvent_url(),null);
                }
            }
        });

        ivCloseRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the rank entrance only until the next render whose icon loads
                // successfully.
                rlFlowerRank.setVisibility(View.GONE);
            }
        });
        this.chatGroup = chatGroup;
        try{
           // The field is assigned before this call, so the self-check inside setAdminOnline
           // reads this group's admin.
           setAdminOnline(chatGroup.getGroup_infos().getGroup_admin().getIs_alived());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only 1 counts as online. A logged-in user who is the group's admin always sees the label,
     * whatever isAlive says. If the uid lookup throws, the passed value is used unchanged.
     */
    private void setAdminOnline(int isAlive){
        try{
            String uid = chatGroup.getGroup_infos().getGroup_admin().getUid()+"";
            if (UserInfoManager.isLogin(AppManger.getInstance().getApp())){
                String  loginUid = UserInfoManager.getUserId(AppManger.getInstance().getApp());
                if(TextUtils.equals(loginUid,uid)){
                    isAlive=1;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        if(isAlive==1){
            tvOnline.setText(AppManger.getInstance().getApp().getString(R.string.is_online));
            tvOnline.setVisibility(View.VISIBLE);
        }else{
            tvOnline.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        try{
            // Refreshes the admin's online status on every resume. Until render has stored a
            // group, the uid lookup throws inside the try and no request is sent.
            String uid = chatGroup.getGroup_infos().getGroup_admin().getUid()+"";
            refreshAdminData(uid);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends {"user_id": uid} to the author info API on the IO scheduler and handles the reply on
     * the main thread. A response carrying data updates the online label. Errors are ignored, so
     * the label keeps its last value.
     */
    private void refreshAdminData(String uid){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Speedy.get().appendObservalApi(UserApi.class)
                .getAuthorInfo(jsonObject.toString())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Handing the subscription to the base class's addDisposable ties its
                        // disposal to what the base class does with it.
                        addDisposable(disposable);
                    }
                })
                .subscribe(new Consumer<RealRsp<AuthorInfoRsp>>() {
                    @Override
                    public void accept(RealRsp<AuthorInfoRsp> rsp) {
                        if (rsp != null && rsp.data != null) {
                            setAdminOnline(rsp.data.getIs_alived());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }



    public void renderPanel(final ChatGroup.GroupInfosBean admin) {
        try {
            // A missing flower count is caught here on its own, so the title, nick name, city and
            // avatar below are still filled in.
            setAdminFlowerNum(admin.getGroup_admin().getAdmin_flower_count());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String title = admin.getTopic().getText();
        ((TextView) rootView.findViewById(R.id.tv_xgroup_title_content)).setText(title);

        ((TextView) rootView.findViewById(R.id.tv_xpop_text)).setText(admin.getGroup_admin().getNick_name());
        ((TextView) rootView.findViewById(R.id.xgroup_audio_tv_location)).setText(admin.getGroup_admin().getCity());
        AuthorLayout avatar = rootView.findViewById(R.id.xgavatar);
        avatar.loadImage(getContext(), admin.getGroup_admin().getUser_icon(), R.drawable.v8_author_avatar_default);
        avatar.updateCertification(0, false, 0);

        try {
            // Shows the full topic duration. onDuration later counts it down during playback.
            tvXgroupDur.setText(admin.getTopic().getDuration() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getParentFragment() instanceof ChatGroupFragment) {
                    Map data = new HashMap<>();
                    data.put("group_id",admin.getGroup_id());
                    // The event logs the admin's user id as to_uid, while the dialog below opens
                    // with the admin's uid.
                    data.put("to_uid",admin.getGroup_admin().getUser_id());
                    LogReporter.getInstance().reportEvent("group_avatar_clk", "",data);
                    ((ChatGroupFragment) getParentFragment()).getChatProxy().showUserDialog(admin.getGroup_admin().getUid() + "");
                }
            }
        });
    }
    /**
     * Does nothing when the activity is gone or finishing, or when isActiveFirst is false. isFirst
     * is not read here. Releasing the shared player first stops any other audio before the topic
     * audio starts.
     */
    public void autoPlay(ChatGroup.GroupInfosBean chatGroup,boolean isFirst , boolean isActiveFirst ) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!isActiveFirst) {
            return;
        }
        AudioPlayer.getInstance().release();
        AudioPlayer.getInstance().play(chatGroup.getTopic().getAudio(), new AudioPlayerListener() {
            @Override
            public void onPlay() {
                try {
                    isAdminPlaying = true;
                    // Playing state: an animated controller on the larger gray background at 38x38
                    // dp. stopTitleVoice later restores 30 dp and the small background.
                    voiceStatusView.startAnimationStyled(false,true);
                    voiceStatusView.setBackground(voiceStatusView.getResources().getDrawable(R.drawable.chat_group_item_voice_gray_bg));
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceStatusView.getLayoutParams();
                    layoutParams.width = DensityUtil.dpToPx(MainApplication.getInstance(), 38);
                    layoutParams.height = DensityUtil.dpToPx(MainApplication.getInstance(), 38);
                    voiceStatusView.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError() {
                try {
                       // Errors and completion both go through stopVoice, so the controller,
                       // isAdminPlaying and the label always return to idle.
                       stopVoice();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onComplete() {
                try {
                       stopVoice();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBuffer() {
            }

            @Override
            public void onRelease() {
            }

            @Override
            public void onDuration(int duration) {
                // Ticks that arrive while the player is not playing are ignored, so a stop is not
                // followed by a stale countdown.
                if (!AudioPlayer.getInstance().isPlaying()) {
                    return;
                }
                int audioDuration = chatGroup.getTopic().getDuration() * 1000;
                // Topic duration in seconds is turned into ms and the current position subtracted,
                // with integer division back to seconds. Example: 60 s at position 12500 ms gives
                // 47500, shown as 47. Negative results clamp to 0.
                mDuration = (audioDuration - AudioPlayer.getInstance().getCurrentPosition()) / 1000;
                if (mDuration < 0) {
                    mDuration = 0;
                }
                tvXgroupDur.setText(mDuration + "");
            }

            @Override
            public void onSeekComplete(long position) {
            }

            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            }
        });
    }

    @Subscribe
    public void onEvent(ChatGroupVoiceEvent state) {
       stopTitleVoice();
    }

    /**
     * Called on every scroll state change, so a running watering animation ends as soon as the
     * list moves.
     */
    private void hideThumbAnimation() {
        mThumbView.setVisibility(View.GONE);
        mThumbView.cancelAnimation();
    }

    /**
     * Stops and hides the loading animation. Nothing in this class shows it again.
     */
    public void cancelLoading(){
        lottie.cancelAnimation();
        lottie.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEvent(final ThumbEvent event) {
        DebugLogger.logDebug("x=" + event.x + ",y=" + event.y + ",status=" + event.status);
        final LottieAnimationView avThumb = mThumbView;
        if (event.status == MotionEvent.ACTION_DOWN) {
            avThumb.setImageAssetsFolder("images");
            avThumb.setAnimation("ani_chat_watering_flowers.json");
            avThumb.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avThumb.getLayoutParams();
            int avatarSize = AuthorLayout.dpToPx(AppContextHolder.getAppContext(), 6);
            // The animation sits 6 dp left of the touch x. Its top is the touch y minus the bottom
            // edge of the head view in window coordinates, minus another 26 dp.
            layoutParams.leftMargin = event.x - avatarSize;
            int[] location = new int[]{0, 0};
            mHeadView.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            // Despite its name, this is the window y of the head view's bottom edge. Example: head
            // top at 100 px and height 300 px give 400.
            int statusHeight = y + mHeadView.getHeight();
            int width = mHeadView.getWidth();

            layoutParams.topMargin = event.y - statusHeight - AuthorLayout.dpToPx(AppContextHolder.getAppContext(), 58 - 32);
            // Skips touches near the bottom of the screen. Example: screen 1920 px, touch y 1700,
            // 58 dp at 3x density = 174, input bar 150 gives 2024, which is at least 1920, so the
            // animation is hidden. mIChatInputView must be set before such an event arrives.
            if (ScreenSizeUtils.getScreenHeight(AppContextHolder.getAppContext()) <= event.y + AuthorLayout.dpToPx(AppContextHolder.getAppContext(), 58) + mIChatInputView.getChatInputViewHeight()) {
                avThumb.setVisibility(View.GONE);
                return;
            }

            avThumb.setLayoutParams(layoutParams);
            // Clearing the old listeners first stops repeated taps from stacking end handlers.
            // Only one handler hides the view when the animation finishes.
            avThumb.removeAllAnimatorListeners();
            avThumb.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (avThumb != null) {
                        avThumb.cancelAnimation();
                        avThumb.setVisibility(View.GONE);
                    }
                }
            });
            avThumb.playAnimation();
        }
    }

    @Override
    public void handleWeakMessage(Message msg) {
        // Message 1000 is the delayed one scheduled on fling. MSG_HIDE_RED_PACKET_BANNER fires at
        // the banner's end time.
        switch (msg.what) {
            case 1000:
                setScroll(true);
                break;
            case MSG_HIDE_RED_PACKET_BANNER:
                closeRedPacketBanner();
                break;
        }
    }

    public void handleRedPacketMsg(RedPacketBanner redPacketBanner){
        // The end timestamp is in seconds and is compared with the current time in ms. Multiplying
        // by 1000L keeps the arithmetic in long. An expired, empty or null banner is hidden and
        // not scheduled.
        if(redPacketBanner == null
                ||(redPacketBanner.getDisplay_end_timestamp()*1000L < System.currentTimeMillis())
                || redPacketBanner.getItems() == null
                || redPacketBanner.getItems().isEmpty()){
            rlRedPacketBanner.setVisibility(View.GONE);
            return;
        }

        if(rlRedPacketBanner.getVisibility() == View.VISIBLE
                && mvBannerInfo.isFlipping()){
            // A banner that is already showing and flipping is stopped before the new items start,
            // so the marquee restarts with the new list.
            closeRedPacketBanner();
        }

        mvBannerInfo.startWithList(redPacketBanner.getItems());
        rlRedPacketBanner.setVisibility(View.VISIBLE);
        mHandler.removeMessages(MSG_HIDE_RED_PACKET_BANNER);
        // Any earlier hide is dropped and a new one scheduled at the remaining time. Example: an
        // end 30 s from now gives a 30000 ms delay.
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_RED_PACKET_BANNER, redPacketBanner.getDisplay_end_timestamp()*1000L-System.currentTimeMillis());
        LogReporter.getInstance().reportEvent("group_red_packet_banner_show","");
    }

    private void closeRedPacketBanner(){
        // Stops the marquee before hiding it, so it is not flipping while GONE. Both the close
        // button and the timed message use this.
        mvBannerInfo.stopFlipping();
        rlRedPacketBanner.setVisibility(View.GONE);
    }


    /**
     * Supplies the chat input bar's height. The thumb animation needs it to leave room above the
     * bar.
     */
    public interface IChatInputView {
        int getChatInputViewHeight();
    }
}
