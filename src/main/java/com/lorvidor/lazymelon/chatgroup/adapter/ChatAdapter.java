/*
 * RecyclerView adapter for a group chat message list held in a LinkedList, with voice playback
 * state kept alongside it. Messages enter through resetData, addItems or insertBefore and leave
 * through recall, recallMsgs or clear. Appends go through a per-item path that can add a time-line
 * entry when two messages are more than ten minutes apart. Voice playback goes through playVoice
 * or scroll, which stop the current message, find the target's position, optionally smooth-scroll
 * to it and hand off to VoiceHolder.onClick; a scroll listener turns auto-scroll off when the list
 * starts settling. Holders are built by ChatViewHolder.generateViewHolder with the bound session,
 * and release drops the pop-ups and the RecyclerView reference.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.define.ChatListConfig;
import com.lorvidor.lazymelon.chatgroup.fragment.ChatGroupVoiceEvent;
import com.lorvidor.lazymelon.chatgroup.log.GroupAudioMessageRetrive;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.chatgroup.view.PopActionWindow;
import com.lorvidor.lazymelon.chatgroup.view.function.ChatFunctionPop;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.chocliz.view.MiddleSmoothScroller;
import com.zalretor.android.jarvis.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class ChatAdapter extends RecyclerView.Adapter<ChatViewHolder> {

    public interface OnSendListener{
        void resend(ChatMessage msg);
    }

    /**
     * Backing list; getItemList and getData return this same instance, so changes made through
     * them bypass the notify calls.
     */
    private LinkedList<ChatMessage> mData = new LinkedList<>();
    private Disposable disposable;
    private String source;
    private RecyclerView recyclerView;
    /**
     * Message whose voice is currently playing; cleared by stopVoice, and every setPlayingMsg call
     * also resets playingMsgAnimated.
     */
    private ChatMessage playingMsg = null;
    private PopActionWindow reportPopWindow;
    private ChatFunctionPop chatFunctionPop;
    private ChatListConfig chatListConfig = new ChatListConfig();
    private boolean playingMsgAnimated = false;
    private MiddleSmoothScroller middleSmoothScroller;
    /**
     * When true, playVoice scrolls the target to the middle of the list before playing; set back
     * to false whenever the list enters the settling state.
     */
    private boolean autoPlayWithScroll;
    private OnSendListener onSendListener;
    private ChatProxy session;
    private boolean voiceError = false ;

    /**
     * Every id handed out by getRandomLong, used to keep stable item ids distinct within this
     * adapter; the set only grows.
     */
    private HashSet<Long> mUniqueStableIds = new HashSet<>();

    /**
     * Unlike dismissReportDialog, this also drops the window, after which report stops playback
     * but shows nothing.
     */
    public void dismissReport() {
        dismissReportDialog();
        reportPopWindow = null;
    }

    public void dismissReportDialog() {
        if (reportPopWindow != null && reportPopWindow.isShowing()){
            reportPopWindow.dismiss();
        }
    }


    public ChatAdapter(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The context is cast to Activity, so the RecyclerView must be created with an Activity
        // context.
        this.reportPopWindow = new PopActionWindow((Activity) recyclerView.getContext());
        this.chatFunctionPop = new ChatFunctionPop(recyclerView.getContext());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Settling covers flings and smooth scrolls, which can include the one
                // playWithScroll starts, so auto-scroll is switched off and later playback stays
                // in place until it is set again.
                if(newState == RecyclerView.SCROLL_STATE_SETTLING){
                    ChatAdapter.this.setAutoPlayWithScroll(false);
                }
            }
        });
    }

    public boolean isAutoPlayWithScroll() {
        return autoPlayWithScroll;
    }

    public ChatAdapter setSource(String source) {
        this.source = source;
        return this;
    }

    public String getSource() {
        return source;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    public ChatAdapter setDisposable(Disposable disposable) {
        this.disposable = disposable;
        return this;
    }

    public void dispose() {
        // The voice event is posted first, whether or not there is a subscription to dispose.
        EventBus.getDefault().post(new ChatGroupVoiceEvent());
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Marks the first message with this id as canceled. Messages from others are removed, while
     * the user's own stay in the list marked canceled. The loop breaks right after the removal, so
     * iteration does not continue over the changed list. Type 1 and 3 messages also log a
     * retrieval event, and the list is redrawn even when no id matched.
     */
    public void recall(long id) {
        if (mData.isEmpty()) {
            return;
        }
        for (ChatMessage msg : mData) {
            if(msg.id != id){
                continue;
            }
            msg.canceled = true;
            if (!msg.isSelf()) {
                mData.remove(msg);
            }
            if(msg.type == 3 || msg.type == 1){
                EventLogger.getInstance().logEvent(new GroupAudioMessageRetrive(msg.to));
            }
            break;
        }

        notifyDataSetChanged();
    }

    /**
     * Matches by uid across the whole list, so one uuid can cancel several messages; markData
     * keeps a message from being added twice when uuids repeat. Unlike recall, matched messages
     * are removed whether or not they are the user's own, and nothing is redrawn if none matched.
     */
    public void recallMsgs(List<String> uuids) {
        if (mData.isEmpty()) {
            return;
        }
        List<ChatMessage> markData = new ArrayList<>();
        for (String uuid : uuids) {
            for (ChatMessage msg : mData) {
                if (TextUtils.equals(msg.uid, uuid)) {
                    if(!markData.contains(msg)){
                        msg.canceled = true;
                        markData.add(msg);
                    }
                }
            }
        }

        if(!markData.isEmpty()){
            mData.removeAll(markData);
            notifyDataSetChanged();
        }

    }

    /**
     * Searches forward from the next position for the first type 3 message, e.g. from 4 it checks
     * 5, 6 and so on; nothing happens if none remain.
     */
    public void tryPlayNext(int fromPosition){
        for (int i = fromPosition + 1 ; i < mData.size() ; i++){
            ChatMessage msg = mData.get(i);
            if(msg.type == 3){
                playVoice(msg, recyclerView);
                break;
            }
        }
    }

    public void stopVoice() {
        // If nothing is playing, or the playing message has left the list, the player is not
        // stopped.
        if(playingMsg == null || mData.indexOf(playingMsg) < 0){
            return;
        }
        AudioPlayer.getInstance().stop();
        // notifyItemChanged only schedules a rebind, which then runs after playingMsg has been
        // cleared below.
        notifyItemChanged(mData.indexOf(playingMsg));
        setPlayingMsg(null);
    }


    public void playVoice(ChatMessage msg, final RecyclerView recyclerView) {
        // Playback stops before the lookup, so a missing message still ends
        // the current playback without starting a new one.
        stopVoice();
        int pos = mData.indexOf(msg);
        if (pos < 0) {
            return;
        }
        // autoPlayWithScroll decides whether the target row is first scrolled to the middle.
        if (autoPlayWithScroll) {
            playWithScroll(msg, recyclerView, pos);
        } else {
            playWithoutScroll(msg, recyclerView, pos);
        }
    }

    /**
     * Same as playVoice except that it always scrolls, ignoring autoPlayWithScroll.
     */
    public void scroll(ChatMessage msg, RecyclerView recyclerView) {
        stopVoice();
        int pos = mData.indexOf(msg);
        if (pos < 0) {
            return;
        }
        playWithScroll(msg, recyclerView, pos);
    }

    private void playWithoutScroll(ChatMessage msg, RecyclerView recyclerView, int pos) {
        boolean tipEnable = true;
        VoiceHolder.onClick(this, msg, pos, tipEnable);
    }

    private void playWithScroll(ChatMessage msg, RecyclerView recyclerView, int pos) {
        LogReporter.getInstance().reportEvent("reposition_to_playing_audio", "", new HashMap<String, Object>());
        boolean tipEnable = true;
        middleSmoothScroller = new MiddleSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The return value is milliseconds per pixel, here 100 ms per inch, e.g. at 480
                // dpi 100 / 480 gives about 0.21 ms per pixel.
                return 100f / displayMetrics.densityDpi;
            }
        };
        middleSmoothScroller.setTargetPosition(pos);
        recyclerView.getLayoutManager().startSmoothScroll(middleSmoothScroller);
        // Playback starts right away, without waiting for the scroll to finish.
        VoiceHolder.onClick(this, msg, pos, tipEnable);
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // viewType is the message's layoutType, a layout resource id supplied by getItemViewType.
        return ChatViewHolder.generateViewHolder((Activity) parent.getContext(), parent, viewType, session, this);
    }


    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        holder.bindData(getItem(position), position);
    }


    public boolean report(int pos, ChatViewHolder holder) {
        // Canceled type 3 messages only show a toast. Otherwise a report window opens only when
        // the holder supports reporting and the message is not from the current user. Type 3
        // anchors it to rl_audio; type 1 anchors it to rl_con, and image messages also pass the
        // group, message and sender ids as extra data. Every path returns true.
        if (mData.get(pos).type == 3 && mData.get(pos).canceled) {
            Toaster.show("语音不可播放");
            return true;
        }
        if ((holder.isSupportReport())
                && !TextUtils.equals(UserInfoManager.getUserId(MainApplication.getInstance()), mData.get(pos).from)) {
            // Playback stops before the window is shown, even when reportPopWindow has been
            // dropped and nothing is shown.
            stopVoice();
            if (null == reportPopWindow) {
                return true;
            }
            if (mData.get(pos).type == 3) {
                reportPopWindow.setReportItem(mData.get(pos).uid, 1, 3);
                reportPopWindow.showWindow(holder.itemView.findViewById(R.id.rl_audio));
            } else if (mData.get(pos).type == 1){
                if (mData.get(pos).isImage()) {
                    HashMap<String, Object> extra = new HashMap<>();
                    extra.put("group_id", mData.get(pos).to);
                    extra.put("message_id", mData.get(pos).uid);
                    extra.put("to_uid", mData.get(pos).from);
                    reportPopWindow.setReportItem(mData.get(pos).uid, 5, 25, extra);
                    reportPopWindow.showWindow(holder.itemView.findViewById(R.id.rl_con));
                } else {
                    reportPopWindow.setReportItem(mData.get(pos).uid, 1, 4);
                    reportPopWindow.showWindow(holder.itemView.findViewById(R.id.rl_con));
                }
            }

        }
        return true;
    }

    public ChatMessage getItem(int pos) {
        // Out-of-range positions give null rather than throwing.
        if (pos < 0 || pos >= mData.size()) {
            return null;
        }
        return mData.get(pos);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage msg = getItem(position);
        return msg.layoutType;
    }

    public void resetData(List<ChatMessage> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public LinkedList<ChatMessage> getItemList() {
        return mData;
    }

    /**
     * Appends or prepends one message, skipping one whose uid is non-empty and already present.
     * When the list holds at least two entries and the last is neither a time line nor a tips row,
     * a time line is added if the new message is more than ten minutes from that last one. The
     * comparison always uses the last entry, even when prepending.
     */
    private void addItems(ChatMessage item, boolean before) {

        if (!TextUtils.isEmpty(item.uid) && mData.contains(item)) {
            return;
        }

        if (mData.size() > 1) {
            ChatMessage last = mData.getLast();
            if (last.layoutType != R.layout.view_item_chat_timeline && last.layoutType != R.layout.chat_group_tips) {
                ChatMessage timeLine = insertTimeLine(last.time, item.time);
                if (timeLine != null) {
                    if (before) {
                        mData.add(0, timeLine);
                    } else {
                        mData.add(timeLine);
                    }
                }
            }
        }
        if (before) {
            mData.add(0, item);
        } else {
            mData.add(item);
        }
    }

    /**
     * should be called from ui thread
     */
    public void addItems(List<ChatMessage> items, boolean before) {
        // Nulls are dropped; messages without a uid are always kept, others only if not yet in the
        // list. Duplicates inside the same batch are caught only on the append path, where the
        // per-item addItems checks the list again.
        List<ChatMessage> filtered = new ArrayList<>();
        for (ChatMessage item : items) {
            if(item == null){
                continue;
            }
            if (TextUtils.isEmpty(item.uid)) {
                filtered.add(item);
                continue;
            }
            if (!mData.contains(item)) {
                filtered.add(item);
            }
        }
        if(filtered.isEmpty()){
            return;
        }
        // Prepending inserts the batch as one block with a range notification and no time lines;
        // appending goes item by item so time lines can be added, then redraws the whole list.
        if (before) {
            mData.addAll(0, filtered);
            notifyItemRangeInserted(0, filtered.size());
        } else {
            for (ChatMessage item : filtered) {
                addItems(item, before);
            }

            notifyDataSetChanged();
        }
    }

    private ChatMessage insertTimeLine(long seq1, long seq2) {
        long last = seq1;
        long current = seq2;
        // 10 * 60 * 1000 is ten minutes in milliseconds. For times 1,000,000 and 1,700,000 the gap
        // is 700,000 ms, so a time line stamped with the second time is made; a 500,000 ms gap
        // gives null. Math.abs makes the order of the two times irrelevant.
        if (Math.abs(current - last) > 10 * 60 * 1000) {
            return ChatMessage.createTime(current);
        }
        return null;
    }

    public void updateItem(ChatMessage newItem) {
        // Looks up by ChatMessage.equals and copies only status and msgDetail into the existing
        // entry, keeping its position and other fields.
        int pos = mData.indexOf(newItem);
        if (pos < 0) {
            return;
        }
        mData.get(pos).status = newItem.status;
        mData.get(pos).msgDetail = newItem.msgDetail;
        notifyItemChanged(pos);
    }

    /**
     * Applies only to the current user's own messages whose image info names an old message id. A
     * probe message carrying only that uid is used to find the entry, which then takes the new
     * uid, status, detail and image info. No notify call is made here.
     */
    public boolean updateImageItem(ChatMessage newItem) {
        if (newItem.messageImageInfo == null
                || TextUtils.isEmpty(newItem.messageImageInfo.getOld_msg_id())
                || !TextUtils.equals(UserInfoManager.getUserId(MainApplication.getInstance()), newItem.from)) {
            return false;
        }
        ChatMessage tmp = new ChatMessage();
        tmp.uid = newItem.messageImageInfo.getOld_msg_id();
        int pos = mData.indexOf(tmp);
        if (pos < 0) {
            return false;
        }
        mData.get(pos).uid = newItem.uid;
        mData.get(pos).status = newItem.status;
        mData.get(pos).msgDetail = newItem.msgDetail;
        mData.get(pos).messageImageInfo = newItem.messageImageInfo;
        return true;
    }

    public void bindSession(ChatProxy session) {
        this.session = session;
    }

    /**
     * Unlike addItems, there is no duplicate check and no time line; the messages go in front in
     * their given order.
     */
    public void insertBefore(List<ChatMessage> messages) {
        if(messages == null || messages.isEmpty()){
            return;
        }
        int count = messages.size();
        mData.addAll(0, messages);
        notifyItemRangeInserted(0, count);
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Tips rows are not skipped and can be returned.
     */
    public ChatMessage getFirst() {
        // 跳过时间线
        for (int i = 0; i< mData.size(); i++) {
            ChatMessage msg = mData.get(i);
            if (msg.layoutType != R.layout.view_item_chat_timeline) {
                return msg;
            }
        }
        return null;
    }

    public void setAutoPlayWithScroll(boolean autoPlayWithScroll) {
        this.autoPlayWithScroll = autoPlayWithScroll;
    }

    public LinkedList<ChatMessage> getData() {
        return mData;
    }

    public boolean isVoiceError() {
        return voiceError;
    }

    public void setVoiceError(boolean voiceError) {
        this.voiceError = voiceError;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ChatViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Holders are activated on attach and deactivated on detach, so activation follows whether
        // the row is on screen.
        holder.deactivate();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ChatViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.activate();
    }

    public ChatMessage getPlayingMsg() {
        return playingMsg;
    }

    public void setPlayingMsg(ChatMessage playingMsg) {
        // Setting any playing message, including null, also clears the animated flag.
        setPlayingMsgAnimated(false);
        this.playingMsg = playingMsg;
    }

    public boolean isPlayingMsgAnimated() {
        return playingMsgAnimated;
    }

    public void setPlayingMsgAnimated(boolean playingMsgAnimated) {
        this.playingMsgAnimated = playingMsgAnimated;
    }

    public void handleFunctionClick(ChatMessage msg, @NonNull ChatViewHolder holder) {
        // Built again on demand because release sets it to null.
        if (chatFunctionPop == null){
            chatFunctionPop = new ChatFunctionPop(recyclerView.getContext());
        }
        chatFunctionPop.showPop(holder.itemView.findViewById(R.id.iv_function), msg, session);

    }

    public void dismissPop() {
        if(chatFunctionPop != null && chatFunctionPop.isShowing()){
            chatFunctionPop.dismiss();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id comes from a random value stored on the message itself, so a message keeps the
        // same id across positions and rebinds.
        ChatMessage msg = mData.get(position);
        return stableId(msg);
    }

    private long stableId(ChatMessage msg) {
        // 0 means no id has been assigned yet, which is why getRandomLong never returns 0.
        if (msg.localRandom != 0) {
            return msg.localRandom;
        }
        msg.localRandom = getRandomLong();
        return msg.localRandom;
    }

    /**
     * Draws again on 0 or on a value already handed out, then records the new value before
     * returning it.
     */
    private long getRandomLong() {
        Random random = new Random();
        long localRandom = random.nextLong();
        if (localRandom == 0) {
            return getRandomLong();
        }
        if (mUniqueStableIds.contains(localRandom)) {
            return getRandomLong();
        }
        mUniqueStableIds.add(localRandom);
        return localRandom;
    }

    public void setConfig(ChatListConfig config) {
        this.chatListConfig = config;
    }

    public ChatListConfig getChatListConfig() {
        return chatListConfig;
    }

    /**
     * Dismisses both pop-up windows and drops them along with the RecyclerView reference; after
     * this, report shows nothing because reportPopWindow is null.
     */
    public void release() {
        dismissPop();
        chatFunctionPop = null;
        dismissReport();
        recyclerView = null;
    }
}
