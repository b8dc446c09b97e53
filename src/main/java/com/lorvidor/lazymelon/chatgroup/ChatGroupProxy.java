/*
 * Adapts the chat list and message-cell callbacks of the ChatProxy interface to one group chat
 * screen. Most calls are forwarded to IChatGroupBusiness, ChatListComponent,
 * GroupBottomViewManager or a delegate singleton, and every Rx subscription hands its Disposable
 * to the business through addDisposable. Liking a message marks it liked locally, refreshes the
 * list, logs the event and only then sends the like through ChatManager, undoing the mark on
 * error. Incoming like and welcome commands arrive as JSON in chatCommandStr; they are merged into
 * the matching list message or shown as a banner. onDestory nulls the collaborators, so callers
 * must stop calling in once it has run.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.chatgroup.define.ChatListComponent;
import com.lorvidor.lazymelon.chatgroup.fragment.ChatGroupFuncFragment;
import com.lorvidor.lazymelon.chatgroup.fragment.ThumbEvent;
import com.lorvidor.lazymelon.chatgroup.log.GroupSendFlower;
import com.lorvidor.lazymelon.chatgroup.log.GroupSendFlowerFailed;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroupLikeModel;
import com.lorvidor.lazymelon.chatgroup.model.ChatLikeCommand;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.chatgroup.model.ChatWelcomedCommand;
import com.lorvidor.lazymelon.chatgroup.model.MsgDetailResponse;
import com.lorvidor.lazymelon.chatgroup.model.RecommondUserInfoData;
import com.lorvidor.lazymelon.chatgroup.model.ReplyMsg;
import com.lorvidor.lazymelon.chatgroup.view.UserOperationDialog;
import com.lorvidor.lazymelon.chatgroup.view.groupbtoomview.GroupBottomViewManager;
import com.lorvidor.lazymelon.chatgroup.view.groupbtoomview.UserInfoHelloView;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.square_ugc.music.MusicPanelFragment;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.LoginManager2;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Package-private. All five collaborators are supplied at construction and kept until onDestory.
 */
class ChatGroupProxy implements ChatProxy {
    private static final String TAG = "xgroup";

    /**
     * Replaced by updateGroupInfoBean. It supplies the admin uid, the share data and the
     * to_be_lover flag read further down.
     */
    private ChatGroup.GroupInfosBean mGroupInfoBean;
    private IChatGroupBusiness chatGroupBusiness;
    /**
     * Read once from the bean in the constructor. updateGroupInfoBean does not change it.
     */
    private final String mGroupId;
    private ChatListComponent chatListComponent;
    private ChatGroupFuncFragment chatGroupFuncFragment;
    /**
     * Hosts the bottom pop-ups: the REPLY panel from popReply and the hello view from
     * showPersonalInfoPop.
     */
    private GroupBottomViewManager manager;
    //menu
    private UserOperationDialog userOperationDialog;

    /**
     * groupInfosBean must not be null, because its group id is read right away.
     */
    public ChatGroupProxy(IChatGroupBusiness chatGroupBusiness, ChatListComponent chatListComponent, ChatGroup.GroupInfosBean groupInfosBean, GroupBottomViewManager manager, ChatGroupFuncFragment chatGroupFuncFragment) {
        this.chatGroupBusiness = chatGroupBusiness;
        this.chatListComponent = chatListComponent;
        this.mGroupInfoBean = groupInfosBean;
        mGroupId = groupInfosBean.getGroup_id();
        this.manager = manager;
        this.chatGroupFuncFragment = chatGroupFuncFragment;
    }

    @Override
    public void updateGroupInfoBean(ChatGroup.GroupInfosBean groupInfosBean) {
        mGroupInfoBean = groupInfosBean;
    }

    @Override
    public void hideReplyNav() {

    }

    @Override
    public void showReplyNav() {

    }

    @Override
    public ChatListComponent getChatListComponent() {
        return chatListComponent;
    }


    @Override
    public void intentToMyRedPacketList(ChatMessage chatMessage) {
        // Opens the red packet H5 page. The status bar height is converted from px to dp and
        // passed with the app version code, the red envelope id and the group id.
        // chatMessage.redPacketInfo must therefore be set.
        CampaignActivity.start(
                String.format("https://h5.redpacket.example/redbag/?status_bar_height=%d&vapp=%d&red_id=%d&g_id=%s&brand=v82#/home",
                        DensityUtil.pxToDp(chatGroupBusiness.getChatGroupActivity(), chatGroupBusiness.getChatGroupActivity().getStatusBarHeight()),
                        MainApplication.getInstance().getVersionCode(),
                        chatMessage.redPacketInfo.getRed_envelope_id(),
                        mGroupId),
                EMConstant.LoginPageSource.group_chat);
    }

    @Override
    public void showOpenRedPacketDialog(int index, ChatMessage chatMessage) {
        // The delegate receives this proxy as well as the business, so the dialog can call back
        // into it.
        ChatGroupRedPacketDelegate.get().showOpenRedPacketDialog(this, chatGroupBusiness, chatMessage);

    }

    @Override
    public void popReply(ChatMessage chatMessage, String requestId) {
        // The REPLY view reads the requestId under "style" and the message under "chat_message".
        // Both keys must match what the view expects.
        Map<String, Object> data = new HashMap<>();
        data.put("style", requestId);
        data.put("chat_message", chatMessage);
        manager.show(GroupBottomViewManager.ViewType.REPLY, data);
    }

    /**
     * Fetches the message by id and then hands it to the ChatMessage overload. Errors are ignored,
     * so a failed fetch simply shows nothing.
     */
    @Override
    public void popReply(String msgId, String requestId) {
        ChatManager.get().fetchChatGroupMsgById(msgId)
                .subscribe(new Observer<RealRsp<ReplyMsg>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(RealRsp<ReplyMsg> replyMsgRealRsp) {
                        // parseMsg turns the server's msg_info into the ChatMessage the reply
                        // panel needs.
                        popReply(replyMsgRealRsp.data.getMsg_info().parseMsg(), requestId);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onUpdate() {
        chatListComponent.refresh();
    }

    @Override
    public void onLogin() {
        chatGroupBusiness.onLogin();
    }

    @Override
    public void showLottieAnimator() {
        chatGroupBusiness.showRecentFlowerAnimator();
    }

    /**
     * Lets the business own the lifetime of every subscription made here, so it can dispose them
     * all together.
     */
    @Override
    public void addDisposable(Disposable disposable) {
        chatGroupBusiness.addDisposable(disposable);
    }

    @Override
    public void shareVoice(ChatMessage chatMessage) {
        // The list is made inactive before the share UI opens over it.
        chatListComponent.inactive();
        ChatGroupShareDelegate.get().shareVoice(chatGroupBusiness.getChatGroupActivity(), mGroupInfoBean, chatMessage);//分享语音
    }

    @Override
    public void applyLike(ChatMessage message, int[] thumbPos, String source) {
        // A logged-out user gets a login dialog instead of a like. After a successful login only
        // onLogin runs; the like is not retried.
        if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
            LoginManager2
                    .getInstance()
                    .setSource(EMConstant.LoginPageSource.group_chat.toString())
                    .loginWithDialog(chatGroupBusiness.getChatGroupActivity(), new LoginKey() {
                                @Override
                                public void onLoginSuccess() {
                                    onLogin();
                                }

                                @Override
                                public void onLoginCancel() {

                                }

                                @Override
                                public void onLoginFail(EMConstant.LoginFailEnum loginFailEnum) {

                                }
                            }).setTitle("登录后才可点赞")
                    .show();
            return;
        }
        doLike(message, thumbPos, source);
    }

    @Override
    public void readReply(ChatMessage message) {
        chatGroupBusiness.readReply(message);
    }

    /**
     * chat is required to be non-null. The local state changes before the request is sent, so the
     * list shows the flower at once.
     */
    private void doLike(@Nonnull ChatMessage chat, int[] thumbPosition, String source) {
        // A message already liked (isLike == 1) is refused: failure reason 2 is logged and a toast
        // is shown. This stops the same message from being liked twice.
        if (chat.msgDetail != null && chat.msgDetail.getIsLike() == 1) {
            EventLogger.getInstance().logEvent(new GroupSendFlowerFailed("group_chat", 2));
            Toaster.show(chatGroupBusiness.getChatGroupActivity().getResources().getString(R.string.sended_flower_toast));
            return;
        }
        // thumbPosition holds {x, y} for the flying-thumb animation. If it is null, no animation
        // is posted.
        if (thumbPosition != null) {
            int x = thumbPosition[0];
            int y = thumbPosition[1];
            EventBus.getDefault().post(new ThumbEvent(x, y, 0));
        }
        // A detail bean is created on demand so the liked flag has somewhere to live.
        if (chat.msgDetail == null) {
            chat.msgDetail = new MsgDetailResponse.MsgInfosBean();
        }
        chat.msgDetail.setIsLike(1);
        refresh();
        // Guarded so that an exception here cannot prevent the logging and the network request
        // that follow.
        try {
            chatGroupBusiness.notifyRecentReplyList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, a plain text message (view_item_chat_txt) gives type 2 in the
        // GroupSendFlower event.
        int type = getLogMessageType(chat);
        EventLogger.getInstance().logEvent(new GroupSendFlower("group_chat", source, chat.to,
                chat.from, chat.uid, type, ChatManager.get().sessionID(), ChatManager.get().imprId()));

        // Built from the message's to (the group), uid (the message id), time and from (the
        // author), plus a trailing 1.
        ChatGroupLikeModel model = new ChatGroupLikeModel(chat.to, chat.uid, chat.time, chat.from, 1);

        ChatManager.get().sendLikeMsg(model).subscribe(new Observer<MsgDetailResponse.MsgInfosBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(MsgDetailResponse.MsgInfosBean msgInfosBean) {
                // The server's like count replaces the local count. The local isLike value stays
                // at 1.
                if (chat.msgDetail != null) {
                    chat.msgDetail.setLikeNum(msgInfosBean.getLikeNum());
                }
                //成功后展示toast
                String flowerToast = msgInfosBean.getFlowerMsg();
                // The toast is shown only when the server sends back a non-empty flower message.
                if (!TextUtils.isEmpty(flowerToast)) {
                    Toaster.show(flowerToast);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.e(TAG, "like flower error" + e.getMessage());
                // On failure this logs reason 1 and clears isLike, so the message can be liked
                // again.
                EventLogger.getInstance().logEvent(new GroupSendFlowerFailed("group_chat", 1));
                if (chat.msgDetail != null) {
                    chat.msgDetail.setIsLike(0);
                }
                // After onDestory chatListComponent is null, so the refresh is skipped when the
                // error arrives late.
                if (chatListComponent != null) {
                    refresh();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Maps the cell layout to a log code: image is 3, text is 2, voice is 1 and voice with lyric
     * is 4. For example, the user's own voice-lyric cell gives 4; any other layout gives 0.
     */
    @Override
    public int getLogMessageType(ChatMessage message) {
        int type = 0;
        switch (message.layoutType) {
            case R.layout.view_item_chat_image:
            case R.layout.view_item_chat_self_image:
                type = 3;
                break;
            case R.layout.view_item_chat_self_txt:
            case R.layout.view_item_chat_txt:
                type = 2;
                break;
            case R.layout.view_item_chat_self_voice:
                type = 1;
                break;
            case R.layout.view_item_chat_voice:
                type = 1;
                break;
            case R.layout.view_item_chat_self_voice_lyric:
                type = 4;
                break;
            case R.layout.view_item_chat_voice_lyric:
                type = 4;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }

    @Override
    public void showMsgWaringDialog(String showMsg) {
        ChatGroupWarningDelegate.get().showMsgWaringDialog(chatGroupBusiness, showMsg);
    }

    /**
     * isAdmin is true only for a logged-in user whose cached room reports is_group_admin == 1.
     * isMulti is true when the tapped uid equals the group admin's uid. Any exception inside, such
     * as a non-numeric uid in parseLong or a missing room, is printed and no dialog appears.
     */
    @Override
    public void showUserDialog(String uid) {
        try {
            boolean isAdmin = UserInfoManager.isLogin(AppManger.getInstance().getApp()) ? ChatManager.get().getChatRoom(mGroupInfoBean.getGroup_id()).getChatGroup().getIs_group_admin() == 1 : false;
            boolean isMulti = TextUtils.equals(mGroupInfoBean.getGroup_admin().getUid() + "", uid + "") ? true : false;
            // Created lazily and then reused, so onDestory has a single instance to clear.
            if (null == userOperationDialog)
                userOperationDialog = new UserOperationDialog();
            // An empty uid becomes 0 instead of reaching parseLong.
            long uidL = !TextUtils.isEmpty(uid) ? Long.parseLong(uid) : 0;
            chatListComponent.inactive();
            userOperationDialog.showDialog(chatGroupBusiness.getChatGroupActivity(), mGroupInfoBean.getGroup_id(), uidL, isAdmin, isMulti, new UserOperationDialog.IClickListener() {
                // The callbacks below only report analytics events; opening a private chat does
                // nothing here.
                @Override
                public void onChatPrivate(View v, long uid) {

                }

                @Override
                public void onPersonalPage(View v, long uid) {

                    Map<String, Object> params = new HashMap<>();
                    params.put("group_id", mGroupInfoBean.getGroup_id());
                    params.put("author_id", uid);
                    params.put("source_type", 1);
                    LogReporter.getInstance().reportEvent("author_page", "group_chat", params);
                }

                @Override
                public void kick(View v, long uid) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("group_id", mGroupInfoBean.getGroup_id());
                    params.put("to_uid", uid);
                    LogReporter.getInstance().reportEvent("group_author_card_clk", "remove", params);
                }

                @Override
                public void report(View v, long uid) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("group_id", mGroupInfoBean.getGroup_id());
                    params.put("to_uid", uid);
                    LogReporter.getInstance().reportEvent("group_author_card_clk", "report", params);
                }

                // isAttention selects the "follow" event and false selects "unfollow"; both events
                // carry the same parameters.
                @Override
                public void attention(View v, long uid, boolean isAttention) {
                    if (isAttention) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("group_id", mGroupInfoBean.getGroup_id());
                        params.put("to_uid", uid);
                        params.put("source_type", 1);
                        LogReporter.getInstance().reportEvent("follow", "group_chat", params);
                    } else {
                        Map<String, Object> params = new HashMap<>();
                        params.put("group_id", mGroupInfoBean.getGroup_id());
                        params.put("to_uid", uid);
                        params.put("source_type", 1);
                        LogReporter.getInstance().reportEvent("unfollow", "group_chat", params);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        chatListComponent.refresh();
    }

    /**
     * Clears and dismisses the dialog first, then releases the collaborators. mGroupInfoBean and
     * mGroupId are kept.
     */
    @Override
    public void onDestory() {
        if (null != userOperationDialog) {
            userOperationDialog.clear();
            userOperationDialog.dismiss();
        }
        chatGroupBusiness = null;
        chatGroupFuncFragment = null;
        chatListComponent = null;
        manager = null;
    }

    @Override
    public void onTextSend(String text) {

    }

    @Override
    public void onTextSend(String text, String messageStr) {
        chatGroupBusiness.onTextSend(text, messageStr);
    }

    @Override
    public void onMessageResend(ChatMessage chatMessage) {
        // localRandom is reset to 0 before the message goes back to the business for sending.
        chatMessage.localRandom = 0;
        chatGroupBusiness.onMessageResend(chatMessage);
    }

    @Override
    public void showShare() {
        ChatGroupShareDelegate.get().shareGroup(chatGroupBusiness.getChatGroupActivity(), mGroupInfoBean);
    }

    /**
     * Fetches the recommended user's data and passes it to showPersonalInfoPop. Errors are
     * ignored.
     */
    @Override
    public void requestPersonalInfoPop() {
        ChatManager.get().getPersonalData(mGroupInfoBean.getGroup_id()).subscribe(new Observer<RecommondUserInfoData>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);

            }

            @Override
            public void onNext(RecommondUserInfoData recommondUserInfoData) {
                showPersonalInfoPop(recommondUserInfoData);

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void showPersonalInfoPop(RecommondUserInfoData personData) {
        // The hello view appears only if every check passes: the group has to_be_lover == 1, the
        // user is logged in, the user's sex value is not 2, the user is not banned, and the
        // recommended uid is not the user's own id.
        if (mGroupInfoBean.getTo_be_lover() == 1 &&
                UserInfoManager.isLogin(AppManger.getInstance().getApp())
                && UserInfoManager.getSex(chatGroupBusiness.getChatGroupActivity()) != 2 &&
                !ChatManager.get().isBanned() && !String.valueOf(personData.getUid()).equals(UserInfoManager.getUserId(chatGroupBusiness.getChatGroupActivity()))) {

            UserInfoHelloView infoHelloView = new UserInfoHelloView(chatGroupBusiness.getChatGroupActivity(), personData, mGroupId, chatGroupBusiness.getOnBottomPopListener());
            manager.show(infoHelloView);
        }

    }

    /**
     * The checks run in order: banned users stop first, then logged-out users get a login dialog,
     * and only then does the panel open.
     */
    @Override
    public void popLyricPanel(Music music, boolean ignore, String source, HashMap<String, String> extraParams) {

        if (chatGroupBusiness.checkBanned()) {
            return;
        }
        if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
            LoginManager2
                    .getInstance()
                    .setSource(EMConstant.LoginPageSource.group_chat.toString())
                    .loginWithDialog(chatGroupBusiness.getChatGroupActivity(), new LoginKey() {
                                @Override
                                public void onLoginSuccess() {
                                    onLogin();
                                }

                                @Override
                                public void onLoginCancel() {

                                }

                                @Override
                                public void onLoginFail(@Nonnull EMConstant.LoginFailEnum loginFailEnum) {

                                }
                            })
                    .setTitle("登录后才可选歌词")
                    .show();
            return;
        }
        _popLyricPanel(music, ignore, source, extraParams);//这里就会调起添加歌词面板
    }

    /**
     * Makes the list inactive, shows the lyric background, adds a MusicPanelFragment, then swaps
     * the chat view for the panel container.
     */
    private void _popLyricPanel(Music music, boolean ignore, String source, HashMap<String, String> extraParams) {
        if (chatListComponent != null) {
            chatListComponent.inactive();
        }
        chatGroupBusiness.setLyricBgVisibility(View.VISIBLE);
        MusicPanelFragment musicPanelFragment = new MusicPanelFragment();
        musicPanelFragment.setFuncFragment(chatGroupBusiness.getChatGroupFuncFragment());
        if (music != null) {
            // A chosen song is passed to the panel as the Serializable "music" argument.
            Bundle bundle = new Bundle();
            bundle.putSerializable("music", music);
            musicPanelFragment.setArguments(bundle);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("group_id", mGroupId);
        // The click source is "lyric" when music is given, otherwise "icon" when ignore is set,
        // otherwise "function". For example, music null with ignore true reports "icon".
        String clickSource = "function";
        if (music != null) {
            clickSource = "lyric";
        } else if (ignore) {
            clickSource = "icon";
        }
        params.put("group_id", mGroupId);
        LogReporter.getInstance().reportEvent("group_find_lyric_clk", clickSource, params);
        // The song click is logged only for a real song when ignore is false. extraParams are put
        // after the fixed keys, so they can override group_id, item_id and style. An empty source
        // is reported as "song".
        if (!ignore && music != null) {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("group_id", mGroupId);
                map.put("item_id", music.getId() + "");
                map.put("style", "group");
                if (extraParams != null) {
                    try {
                        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                            map.put(entry.getKey(), entry.getValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogReporter.getInstance().reportEvent("group_find_song_clk", TextUtils.isEmpty(source) ? "song" : source, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // commitNowAllowingStateLoss adds the fragment synchronously, even after the activity
        // state is saved. The class name is the tag.
        chatGroupBusiness.getChatGroupActivity().getSupportFragmentManager()
                .beginTransaction().setCustomAnimations(R.anim.activity_bottom_in, R.anim.activity_bottom_out).add(R.id.fl_music_panel_container, musicPanelFragment, MusicPanelFragment.class.getName()).commitNowAllowingStateLoss();
        // The container is shown and the chat view hidden only after the fragment is in place.
        chatGroupBusiness.setPanelContainerVisibility(View.VISIBLE);
        View view = chatGroupBusiness.getChatView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleLikeMsg(ChatMessage message) {
        // Only the first list message whose uid equals the command's msgId is updated, because the
        // loop breaks after it.
        ChatLikeCommand command = new Gson().fromJson(message.chatCommandStr, ChatLikeCommand.class);
        for (ChatMessage chat : chatListComponent.dumpMessageList()) {
            if (TextUtils.equals(command.getMsgId(), chat.uid)) {
                // When the local detail belongs to the current user, it is replaced whole by the
                // command's detail. Otherwise only msgId, likeUser, likeNum and tUid are copied,
                // so the local isLike is kept, and the flower counts are refreshed.
                if (chat.msgDetail != null && TextUtils.equals(chat.msgDetail.getUid(), UserInfoManager.getUserId(MainApplication.getInstance()))) {
                    chat.msgDetail = command.getMsgInfosBean();
                } else {
                    MsgDetailResponse.MsgInfosBean msgInfosBean = chat.msgDetail != null ? chat.msgDetail : new MsgDetailResponse.MsgInfosBean();
                    chat.msgDetail = msgInfosBean;
                    msgInfosBean.setMsgId(command.getMsgInfosBean().getMsgId());
                    msgInfosBean.setLikeUser(command.getMsgInfosBean().getLikeUser());
                    msgInfosBean.setLikeNum(command.getMsgInfosBean().getLikeNum());
                    msgInfosBean.setTUid(command.getMsgInfosBean().getTUid());
                    flushFlowerCount(message, command, chat);//普通点赞 回复 排行榜数据刷新
                }
                chatListComponent.update(chat);
                break;
            }
        }
        // The banner event is reported whether or not a matching message was found.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("group_id", mGroupId);
        params.put("from_uid", command.getMsgInfosBean().getUid());
        params.put("au_message_id", command.getMsgInfosBean().getMsgId());
        LogReporter.getInstance().reportEvent("flower_banner_show", "", params);
        //显示飘动
        if (TextUtils.equals(command.getTUid(), UserInfoManager.getUserId(MainApplication.getInstance()))) {
            // The flower banner appears only for the user whose message was liked, that is when
            // the command's TUid equals the current user id.
            chatGroupBusiness.displayWelcomeLayout(command.getUser_icon(), command.getCity(), command.getNick_name(), chatGroupBusiness.getChatGroupActivity().getResources().getString(R.string.receive_flower), false);
        }
    }

    //数据刷新
    private void flushFlowerCount(ChatMessage message, ChatLikeCommand command, ChatMessage chatMessage) {
        //普通点赞刷新数据
        ChatManager.get().setUserFlowerCount(chatMessage.from, command.getLikedUserTotalFlowerCount());
        // The cached room's top-3 flower ranking is overwritten before the function fragment
        // redraws it.
        ChatManager.get().getChatRoom(message.to).getChatGroup().getGroup_infos().setFlower_rank_top3(command.getFlowerRankTop3());
        chatGroupFuncFragment.flushRank(command.getFlowerRankTop3());
        //判断是否为创建人 普通点赞刷新数据
        if (TextUtils.equals(chatMessage.from, mGroupInfoBean.getGroup_admin().getUid() + ""))
            chatGroupFuncFragment.setAdminFlowerNum(command.getLikedUserTotalFlowerCount());
    }

    /**
     * The welcome banner is shown only to the user named in t_uid. A parse failure is printed and
     * ignored.
     */
    @Override
    public void handleWelcomedMsg(ChatMessage message) {
        try {
            ChatWelcomedCommand command = new Gson().fromJson(message.chatCommandStr, ChatWelcomedCommand.class);
            if (TextUtils.equals(command.getT_uid() + "", UserInfoManager.getUserId(MainApplication.getInstance()))) {
                chatGroupBusiness.displayWelcomeLayout(command.getUser_icon(), "", command.getNick_name(), "欢迎你进群", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
