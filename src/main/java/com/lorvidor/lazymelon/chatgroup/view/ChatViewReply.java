/*
 * Shows a single chat message as a reply preview by hosting a RecyclerView driven by a ChatAdapter
 * in simple reply mode. init builds the adapter and binds it to a ChatProxy whose callbacks are
 * mostly empty. It then attaches a linear layout manager and turns off item animations. The proxy
 * redraws the list on refresh and forwards lyric panel, Lottie animation and like requests to the
 * hosting context's own proxy, but only when that context is a ChatProxyProvider. Callers replace
 * the shown message with setData and call stop to halt voice playback and release the adapter.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorvidor.lazymelon.chatgroup.Music;
import com.lorvidor.lazymelon.chatgroup.adapter.ChatAdapter;
import com.lorvidor.lazymelon.chatgroup.define.ChatListComponent;
import com.lorvidor.lazymelon.chatgroup.define.ChatListConfig;
import com.lorvidor.lazymelon.chatgroup.fragment.ChatProxyProvider;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.chatgroup.model.RecommondUserInfoData;
import com.zalretor.android.jarvis.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatViewReply extends RelativeLayout {

    private View rootView;
    private RecyclerView rvReply;
    /**
     * Created once in init and shared by setData, stop and the proxy's refresh callback.
     */
    private ChatAdapter chatAdapter;

    public ChatViewReply(Context context) {
        this(context, null);
    }

    public ChatViewReply(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so init runs exactly once however the view is
     * created.
     */
    public ChatViewReply(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        rootView = View.inflate(context, R.layout.view_chat_reply, this); //第三个参数表示将 view 添加到 ChatViewReply 当中

        rvReply = rootView.findViewById(R.id.rv_reply);
        chatAdapter = new ChatAdapter(rvReply);
        // The config is set before any data is added, so rows created later by setData already use
        // simple reply mode.
        chatAdapter.setConfig(new ChatListConfig().setSimpleReplyMode(true));
        // Resend, text send, dialogs, red packets, login and the other actions land in empty
        // methods, so this view ignores them. Only refresh and the three forwarding methods at the
        // end do anything.
        chatAdapter.bindSession(new ChatProxy() {
            @Override
            public void onMessageResend(ChatMessage message) {}
            @Override
            public void onTextSend(String text, String key) {}
            @Override
            public void onTextSend(String text) {}
            @Override
            public void onDestory() {}
            @Override
            public void requestPersonalInfoPop() {}
            @Override
            public void showPersonalInfoPop(RecommondUserInfoData recommondUserInfoData) {}
            @Override
            public void popReply(String key, String url) {}
            @Override
            public void popReply(ChatMessage data, String url) {}
            @Override
            public void addDisposable(Disposable disposable) {}
            @Override
            public void readReply(ChatMessage chatMessage) {}
            @Override
            public void shareVoice(ChatMessage chatMessage) {}
            @Override
            public void refresh() {
                chatAdapter.notifyDataSetChanged();}
            @Override
            public void showMsgWaringDialog(String title) {}
            @Override
            public void showUserDialog(String openId) {}
            @Override
            public void hideReplyNav() {}
            @Override
            public void showReplyNav() {}
            @Override
            public void handleLikeMsg(ChatMessage chatMessage) {}
            @Override
            public void handleWelcomedMsg(ChatMessage chatMessage) {}
            @Override
            public void showShare() {}
            @Override
            public void showOpenRedPacketDialog(int redPacketType, ChatMessage itemData) {}
            @Override
            public void onLogin() {}
            @Override
            public void onUpdate() {}
            @Override
            public void updateGroupInfoBean(ChatGroup.GroupInfosBean groupInfosBean) {}
            // Returns null here and 0 from getLogMessageType, so the adapter gets no list
            // component and no log type from this view.
            @Override
            public ChatListComponent getChatListComponent() {
                return null;
            }
            @Override
            public void intentToMyRedPacketList(ChatMessage itemData) {}
            @Override
            public int getLogMessageType(ChatMessage chatMessage) {
                return 0;
            }

            @Override
            public void popLyricPanel(Music music, boolean issetlocal, String key, HashMap<String, String> param) {
                // Forwards only when the view's context implements ChatProxyProvider; with any
                // other context the lyric panel request is dropped. showLottieAnimator and
                // applyLike follow the same rule.
                if (getContext() instanceof ChatProxyProvider) {
                    ((ChatProxyProvider) getContext()).getProxy().popLyricPanel(music, issetlocal, key, param);
                }
            }

            @Override
            public void showLottieAnimator() {
                if (getContext() instanceof ChatProxyProvider) {
                    ((ChatProxyProvider) getContext()).getProxy().showLottieAnimator();
                }
            }

            @Override
            public void applyLike(ChatMessage chatMessage, int[] likeLocation, String source) {
                if (getContext() instanceof ChatProxyProvider) {
                    ((ChatProxyProvider) getContext()).getProxy().applyLike(chatMessage, likeLocation, source);
                }
            }
        });
        rvReply.setLayoutManager(new LinearLayoutManager(context));
        rvReply.setAdapter(chatAdapter);
        // Zero durations for add, remove and change make setData's clear-then-add swap rows at
        // once instead of animating them.
        rvReply.getItemAnimator().setAddDuration(0);
        rvReply.getItemAnimator().setRemoveDuration(0);
        rvReply.getItemAnimator().setChangeDuration(0);
    }

    /**
     * Replaces whatever was shown: clears the adapter, then adds a one-element list holding the
     * given message.
     */
    public void setData(ChatMessage message) {
        chatAdapter.clear();
        List<ChatMessage> list = new ArrayList<>();
        list.add(message);
        chatAdapter.addItems(list, false);
    }

    /**
     * Stops any voice playback before releasing the adapter. Does nothing if the adapter was never
     * created.
     */
    public void stop() {
        if (chatAdapter != null) {
            chatAdapter.stopVoice();
            chatAdapter.release();
        }
    }
}
