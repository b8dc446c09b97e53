package com.lorvidor.lazymelon.activity.feed_component.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.UGCHostActivity;
import com.lorvidor.lazymelon.activity.feed_component.FeedComponent;
import com.lorvidor.lazymelon.activity.feed_component.FeedView;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.jsbridge.base.UserMsgActivity;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.messages.MessageManager;
import com.lorvidor.lazymelon.messages.MessageTipViewFactory;
import com.lorvidor.lazymelon.messages.NewMessageListener;
import com.lorvidor.lazymelon.messages.entity.MessageSummary;
import com.lorvidor.lazymelon.messages.entity.MessageTip;
import com.lorvidor.lazymelon.param.log.SideNotice;
import com.lorvidor.lazymelon.param.log.UgcStart;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.PermissionUtil;
import com.zalretor.android.foundation.ServiceFetcher;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.libs.glide.ImageLoader;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginListener;
import com.zalretor.mqtt.MQTTManager;
import com.zalretor.mqtt.service.section.MQTTCallBack;
import com.zalretor.mqtt.service.section.UHMessage;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class RightTopComponent implements FeedComponent {

    public RelativeLayout rlUserLayout;
    FeedView feedView;
    Context mContext;
    View rootView;
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private ImageView playerCenterView;
    private ImageView iv_msg_center;
    private LinearLayout rightTopLayout;
    private TextView iv_msg_red_letter;
    private RelativeLayout rl_msg_tips;
    private ViewStub mReceiveMsgStub;
    private ImageView playUgcView;

    private ImageView feedMsgArrowView;
    private NewMessageListener newMessageListener;


    private static long LAST_CLICK_TIME = 0;
    private static final long FAST_CLICK_THRESHOLD = 500;

    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - LAST_CLICK_TIME;
        LAST_CLICK_TIME = time;
        if (timeD < FAST_CLICK_THRESHOLD) {
            //过滤快速双击
            return true;
        }

        return false;
    }

    public void setArrowView(ImageView view){
        feedMsgArrowView = view;
    }

    private View.OnClickListener ugcOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFastDoubleClick()) {
                return;
            }
            requestPermission();
        }
    };

    private void requestPermission() {
        String[] permissions = {
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE};
        new PermissionUtil().requestPermissions(feedView.getFeedActivity(),
                () -> loginCheck(),
                () -> {
                },
                PermissionUtil.PERMISSION_POP_ENUM.ugc_file_flow.toString(),
                mContext.getString(R.string.permission_ugc_hint_title),
                mContext.getString(R.string.permission_ugc_hint_msg),
                mContext.getString(R.string.permission_write_get_fail_describe),
                false,
                permissions);
    }

    private void loginCheck() {
        if (!LoginManager2.getInstance().hasPhoneNumber(feedView.getFeedActivity())) {
            LoginManager2.getInstance().setSource("ugc_feed").login((LoginListener) new LoginKey() {
                @Override
                public void onLoginSuccess() {
                    startToUgc();
                }
            });
        } else {
            startToUgc();
        }
    }

    public void startToUgc() {
        if (feedView != null) {
            VideoData currentVideoData = feedView.getCurrentVideoData();
            int defaultId = 1;
            String defaultCategory = "爱自拍";
            if (currentVideoData != null) {
                defaultId = currentVideoData.getCategoryId();
                defaultCategory = currentVideoData.getCategory();
            }

            // 录制上传
            Intent mIntent = new Intent(mContext, UGCHostActivity.class);

            EventLogger.getInstance().logEvent(new UgcStart(EMConstant.UgcStartSource.Feed, defaultId, ""));

            mIntent.putExtra("category_id", defaultId);
            mIntent.putExtra("category", defaultCategory);
            mIntent.putExtra("source", "feed");
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(mIntent);
        }
    }

    @Override
    public void onCreate(View view, FeedView parent) {
        mContext = view.getContext();
        feedView = parent;
        rootView = view;
        rightTopLayout = view.findViewById(R.id.layout_author_and_ugc);
        rlUserLayout = (RelativeLayout) view.findViewById(R.id.rl_user);

        playerCenterView = view.findViewById(R.id.player_center_group);
        playerCenterView.setOnClickListener(bottomViewClickListener);
        if (UserInfoManager.isLogin(mContext)) {
            onFeedLoginSuccess();
        } else {
            onFeedLogout();
        }
        LoginManager2.getInstance().addEventListener(mLoginCallBackWrapper);

        playUgcView = view.findViewById(R.id.img_play_video_ugc);
        playUgcView.setOnClickListener(ugcOnClickListener);

        initPrivateLetterView(view);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // 适配android 4.4以下rootview 位移
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) rootView.getLayoutParams();
            layoutParams.topMargin -= parent.getStatusBarHeight();
            rootView.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams rightTopLayoutParams = (RelativeLayout.LayoutParams) rightTopLayout.getLayoutParams();
            rightTopLayoutParams.topMargin -= parent.getStatusBarHeight();
            rightTopLayout.setLayoutParams(rightTopLayoutParams);
        }

        newMessageListener = new NewMessageListener() {
            @Override
            public void updateMessageNum(int count) {
                handleNewMsg(count);
            }

            @Override
            public void showMessageTip(MessageTip msgTipRsp) {
                if (msgTipRsp != null) {
                    receiveUnreadMsg(msgTipRsp);
                }
            }
        };
        MessageManager.getInstance().addListener(newMessageListener);

        MQTTManager.getInstance().registerMsgCallBack("chatroom", mqttCallBack);
    }

    public void onAtyFinish() {
        if (ClientConfig.isChatroomFeedKeepaliveOn(AppManger.getInstance().getApp())
                && ClientConfig.isAlwaysTrue(MainApplication.getInstance())) {
            MQTTManager.getInstance().registerStopElement(this);
            MQTTManager.getInstance().start();
        }
    }

    /* ——————————————————————————————————————————消息通知——————————————————————————————————————————*/

    private long lastClickUnreadMsgTime;

    private long receiveMqttMsgTime = 0;

    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UHMessage message = (UHMessage) msg.obj;

            if (message == null) {
                return;
            }
            switch (message.getData_type()) {
                case "feed_unread_tips":
                    try {
                        Map<String, Object> map = new HashMap<>();
                        map.put("time", System.currentTimeMillis());
                        map.put("msg_id", message.getMsg_id());
                        map.put("data_type", message.getData_type());
                        LogReporter.getInstance().reportEvent("notice_pop_show", "", map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message.getTs() < receiveMqttMsgTime) {
                        return;
                    }
                    receiveMqttMsgTime = message.getTs();

                    final JsonElement object = message.getPlain_data();
                    if (object != null && object.isJsonObject()) {
                        MessageSummary summary = new Gson().fromJson(object, MessageSummary.class);
                        MessageManager.getInstance().updateSummary(summary);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private MQTTCallBack mqttCallBack = new MQTTCallBack() {
        @Override
        public void receiveMsg(UHMessage message) {
            final Message msg = Message.obtain();
            msg.obj = message;
            msgHandler.sendMessage(msg);
        }
    };

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1005) {
                showReceiveMsgAnimation(2);//展示 不高亮的未读消息图片
            }
        }
    };

    private void initPrivateLetterView(View view) {
        rl_msg_tips = (RelativeLayout) view.findViewById(R.id.rl_msg_tips);
        mReceiveMsgStub = (ViewStub) view.findViewById(R.id.video_receive_msg_stub);

        rl_private_letter = view.findViewById(R.id.rl_private_letter);
        iv_msg_center = view.findViewById(R.id.iv_msg_center);
        iv_msg_red_letter = view.findViewById(R.id.iv_msg_red_letter);

        rl_private_letter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleUnreadTipClick(0, EMConstant.SideSource.click);
                EventLogger.getInstance().logEvent(new SideNotice(EMConstant.SideSource.click));
            }
        });
    }

    private void handleUnreadTipClick(int msgType, EMConstant.SideSource source) {
        if (System.currentTimeMillis() - lastClickUnreadMsgTime > 1000) {
            lastClickUnreadMsgTime = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            bundle.putInt("msg_type", msgType);
            UserMsgActivity.launchWithSource("source_myMessage", bundle);
            clearUnreadMsgAnimation();

            EventLogger.getInstance().logEvent(new SideNotice(source));
        }
    }

    //取消消息动画
    private void clearUnreadMsgAnimation() {
        if (video_receive_msg != null) {
            video_receive_msg.cancelAnimation();
            video_receive_msg.setVisibility(View.GONE);
        }
        dismissUnreadMsgTips();
    }

    private void dismissUnreadMsgTips() {
        rl_msg_tips.setVisibility(View.GONE);
        rl_msg_tips.removeAllViews();
        hideArrowView();
    }

    private void receiveUnreadMsg(final MessageTip msgTipRsp) {
        if (feedView != null && feedView.isMainFeedView()) {
            initVideoReceiveMsg();
            video_receive_msg.setVisibility(View.VISIBLE);
            //打开 高亮的动态站内信
            showReceiveMsgAnimation(1);
            MessageTipViewFactory factory = MessageTipViewFactory.getInstance();
            View view = factory.createTipView(mContext, msgTipRsp);
            if (view != null) {
                rl_msg_tips.setVisibility(View.VISIBLE);
                rl_msg_tips.removeAllViews();
                rl_msg_tips.addView(view);
                showArrowView();
                if (isMainFeedForeground) {
                    Vibrator vibrator = (Vibrator) ServiceFetcher.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleUnreadTipClick(msgTipRsp.getMsgType(), EMConstant.SideSource.click_pop);
                    }
                });
            }
        }
        int chatInterval = ClientConfig.getChatMsgTipsInterval(MainApplication.getInstance());
        handler.removeCallbacks(clearUnreadMsgRunnable);
        handler.postDelayed(clearUnreadMsgRunnable, chatInterval * 1000);
    }

    private final Runnable clearUnreadMsgRunnable = new Runnable() {
        @Override
        public void run() {
            clearUnreadMsgAnimation();
        }
    };

    private void initVideoReceiveMsg() {
        if (video_receive_msg == null) {
            mReceiveMsgStub.inflate();
            video_receive_msg = (LottieAnimationView) rootView.findViewById(R.id.video_receive_msg);
            video_receive_msg.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isShowUnredMsgLottie2) {
                        handler.sendEmptyMessage(1005);
                    }
                }
            });
        }
    }

    private void showArrowView(){
        if(feedMsgArrowView.getVisibility() != View.VISIBLE){
            feedMsgArrowView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)feedMsgArrowView.getLayoutParams();
            lp.rightMargin = getRightMargin();
            feedMsgArrowView.setLayoutParams(lp);
        }
    }

    /**
     * 获得箭头的右边距
     * @return 右边距数值
     */
    private int getRightMargin(){
        int rtnValue = rl_private_letter.getWidth()/2;
        if(feedView != null){
            RelativeLayout liveLayout = feedView.getLiveLayout();
            if(liveLayout != null && liveLayout.getVisibility() == View.VISIBLE){
                rtnValue += liveLayout.getWidth();
            }
        }
        return rtnValue;
    }

    private void hideArrowView(){
        feedMsgArrowView.setVisibility(View.GONE);
    }

    private LottieComposition unreadMsgLottieComposition1;
    private LottieComposition unreadMsgLottieComposition2;
    private boolean isShowUnredMsgLottie2 = true;//默认展示不高亮的未读消息图片

    private LottieAnimationView video_receive_msg;
    private RelativeLayout rl_private_letter;

    public void showReceiveMsgAnimation(int type) {
        try {
            if (feedView == null || feedView.isFeedFinishing())
                return;
            if (type == 1) {
                isShowUnredMsgLottie2 = true;
                if (unreadMsgLottieComposition1 != null) {
                    playUnredMsgLottie(unreadMsgLottieComposition1, false);
                } else {
                    loadLottieComposition(1, new OnLoadLottieCompositionListener() {
                        @Override
                        public void onLoadcomplete(LottieComposition composition) {
                            unreadMsgLottieComposition1 = composition;
                            playUnredMsgLottie(unreadMsgLottieComposition1, false);
                        }
                    });
                }
            } else if (type == 2) {
                isShowUnredMsgLottie2 = false;
                if (unreadMsgLottieComposition2 != null) {
                    playUnredMsgLottie(unreadMsgLottieComposition2, true);
                } else {
                    loadLottieComposition(2, new OnLoadLottieCompositionListener() {
                        @Override
                        public void onLoadcomplete(LottieComposition composition) {
                            unreadMsgLottieComposition2 = composition;
                            playUnredMsgLottie(unreadMsgLottieComposition2, true);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载本地lottie动画数据
     *
     * @param type 1动态图片，2静态图片
     */
    private void loadLottieComposition(final int type, final OnLoadLottieCompositionListener listner) {
        try {
            LottieComposition.Factory.fromAssetFileName(mContext, "nav_icon_notification_" + type + ".json", new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(@Nullable LottieComposition composition) {
                    if (listner != null) {
                        listner.onLoadcomplete(composition);
                    } else {
                        if (type == 1) {
                            unreadMsgLottieComposition1 = composition;
                        } else if (type == 2) {
                            unreadMsgLottieComposition2 = composition;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放lottie动画
     *
     * @param composition 需要播放的数据
     * @param looping     动画是否需要进行循环
     */
    private void playUnredMsgLottie(LottieComposition composition, boolean looping) {
        try {
            video_receive_msg.cancelAnimation();
            video_receive_msg.setProgress(0f);
            video_receive_msg.loop(looping);
            video_receive_msg.setComposition(composition);
            video_receive_msg.playAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private interface OnLoadLottieCompositionListener {
        void onLoadcomplete(LottieComposition composition);
    }

    //格式化未读消息数量
    private String formatMsgString(int num) {
        if (num > 99) {
            return "99+";
        }
        return String.valueOf(num);
    }

    //处理消息
    public void handleNewMsg(int num) {
        if (num > 0) {
            iv_msg_red_letter.setText(formatMsgString(num));
            iv_msg_red_letter.setVisibility(View.VISIBLE);
        } else {
            iv_msg_red_letter.setVisibility(View.GONE);
        }
    }

    /* ———————————————————————————————————————————生命周期——————————————————————————————————————————*/
    boolean isMainFeedForeground = false;

    @Override
    public void onResume() {
        isMainFeedForeground = true;
    }

    @Override
    public void onPause() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        isMainFeedForeground = false;
    }

    @Override
    public void onDestroy() {
        if (video_receive_msg != null) {
            if (video_receive_msg.isAnimating()) {
                video_receive_msg.cancelAnimation();
            }
        }
        MQTTManager.getInstance().unregisterStopElement(this);
        msgHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);

        MQTTManager.getInstance().unregisterMsgCallBack("chatroom", mqttCallBack);
        MessageManager.getInstance().removeListener(newMessageListener);

        LoginManager2.getInstance().removeEventListener(mLoginCallBackWrapper);
        rootView = null;
        if (mCompositeDisposable != null) {
            mCompositeDisposable = null;
        }
        mContext = null;
        feedView = null;
    }

    private View.OnClickListener bottomViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.player_center_group:
                    if (feedView != null) {
                        feedView.openLeftDrawerLayout();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /* ———————————————————————————————————————————动画效果—————————————————————————————————————————*/
    @Override
    public void onScrollAlpha(float scrollAlpha) {
        rightTopLayout.setAlpha(scrollAlpha);
        rlUserLayout.setAlpha(scrollAlpha);
    }

    @Override
    public void onHorizontalScrollAlpha(float leftAlpha) {
    }

    @Override
    public void onBarPageShow() {
        dismissUnreadMsgTips();
        rightTopLayout.setVisibility(View.INVISIBLE);
        rlUserLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBarPageHide() {
        rightTopLayout.setVisibility(View.VISIBLE);

        if (feedView != null) {
            VideoData videoData = feedView.getCurrentVideoData();
            if (videoData != null && videoData.getObject() == null) {
                rlUserLayout.setVisibility(View.VISIBLE);
            } else {
                rlUserLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onEmptyViewShow() {
        rightTopLayout.setVisibility(View.GONE);
        rlUserLayout.setVisibility(View.GONE);
    }

    @Override
    public void onEmptyViewHide() {
        rightTopLayout.setVisibility(View.VISIBLE);
        rlUserLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoChange(VideoData videoData, boolean isImage) {
    }

    @Override
    public void onLeftDrawerOpen() {
        dismissUnreadMsgTips();
    }

    @Override
    public void onLeftDrawerClose() {
    }


    LoginKey mLoginCallBackWrapper = new LoginKey("login_right_top_component") {
        @Override
        public void onLoginSuccess() {
            onFeedLoginSuccess();

        }

        @Override
        public void onLogout() {
            onFeedLogout();
        }
    };

    private void onFeedLoginSuccess() {
        ImageLoader.with(mContext)
                .load(UserInfoManager.getUserIcon(mContext))
                .placeholder(R.drawable.default_avatar_unlogineds)
                .circleCrop()
                .into(playerCenterView);
    }

    private void onFeedLogout() {
        ImageLoader.with(mContext)
                .load(R.drawable.default_avatar_unlogineds)
                .circleCrop()
                .into(playerCenterView);
    }
    /* ———————————————————————————————————————————设置/工具—————————————————————————————————————————*/

    private float getAlphaValue(int num) {
        return 1 - 0.3f * num;
    }
}
