/*
 * Renders a voice-message row in a chat list and runs playback for it. A tap on the bubble goes to
 * the static onClick, which toggles playback through the adapter, logs a play event and calls
 * play. The AudioPlayer listener in play updates the message's duration and refreshes its row
 * while audio plays, and clears the adapter's playing message on error or completion. bindData
 * rebuilds the row from the message's layoutType, and shows the like, reply and share buttons only
 * while that message is the adapter's playing message.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.animation.Animator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.ChatManager;
import com.lorvidor.lazymelon.chatgroup.log.GroupAudioPlay;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.player.AudioPlayerListener;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.view.VoiceStatusView;
import com.zalretor.android.jarvis.R;
import com.zalretor.comment.AnimatorListenerWrapper;

import java.util.HashMap;

/**
 * The adapter's playing message, voice-error flag and playing-animated flag are shared by all
 * rows, so every row's bindData reads the same playback state.
 */
public class VoiceHolder extends ChatUserViewHolder {

    private ViewGroup rlAudio;
    private VoiceStatusView ivPlayController;
    private TextView tvPlayTime;
    /**
     * The optional action views are final and may be null because not every voice layout has them,
     * so every use below null-checks them first.
     */
    private final View ivLikeCount;
    private final ImageView ivDoLike;
    private final View ivDoShare;
    private final View ivDoReplay;
    /**
     * tvReplyHint is not null-checked, so each layout bound here must contain R.id.tv_reply_hint.
     */
    private final TextView tvReplyHint;

    /**
     * Views are looked up once per holder and reused each time the holder is rebound to another
     * message.
     */
    public VoiceHolder(View itemView, ChatProxy proxy) {
        super(itemView, proxy);
        rlAudio = (ViewGroup) itemView.findViewById(R.id.rl_audio);
        tvPlayTime = (TextView) itemView.findViewById(R.id.tv_play_time);
        ivPlayController = (VoiceStatusView) itemView.findViewById(R.id.iv_play_controller);
        ivLikeCount = itemView.findViewById(R.id.iv_xgroup_like_count);
        ivDoLike = (ImageView) itemView.findViewById(R.id.iv_xgroup_do_like);
        ivDoShare = itemView.findViewById(R.id.iv_xgroup_do_share);
        ivDoReplay = itemView.findViewById(R.id.iv_xgroup_do_replay);
        tvReplyHint = (TextView) itemView.findViewById(R.id.tv_reply_hint);
    }

    /**
     * Toggles playback for a message: tapping the playing message stops it, and tapping any other
     * message stops the current one and starts this one. The isAuto flag only changes the logged
     * source ("auto" or "click").
     */
    public static void onClick(final ChatAdapter adapter, final ChatMessage message, final int position, boolean isAuto) {
        // A message with no content cannot be played, so a toast is shown and nothing is logged or
        // started.
        if (TextUtils.isEmpty(message.content)) {
            Toaster.show("语音不可播放");
            return;
        }
        // Another user's cancelled message is refused in the same way, while the sender can still
        // replay their own cancelled message.
        if (!message.isSelf() && message.canceled) {
            Toaster.show("语音不可播放");
            return;
        }
        if (message.equals(adapter.getPlayingMsg())) {
            adapter.stopVoice();
        } else {
            if (adapter != null && TextUtils.equals(adapter.getSource(), "PrivateChat")) {
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put("to_uid", message.to);
                props.put("au_message_id", message.uid);
                LogReporter.getInstance().reportEvent("message_audio_play", "", props);
            } else {
                GroupAudioPlay play = new GroupAudioPlay(isAuto ? "auto" : "click", message.to, message.from + "", message.uid + "", ChatManager.get().sessionID(), ChatManager.get().imprId());
                EventLogger.getInstance().logEvent(play);
            }
            // The order matters: the old message is stopped before the new one is marked as
            // playing, so the listener checks in play see the new message, and the row is
            // refreshed last to start its animation.
            adapter.stopVoice();
            adapter.setPlayingMsg(message);
            play(adapter, message, position, isAuto);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Starts audio for one message and wires the player callbacks back to the adapter. The player
     * is a singleton, so it is stopped first to drop any earlier listener's playback before the
     * new stream starts.
     */
    public static void play(final ChatAdapter adapter, final ChatMessage chat, final int position, final boolean isAuto) {
        adapter.dispose();
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().play(chat.content, chat.allDuration, new AudioPlayerListener() {
            @Override
            public void onPlay() {

            }

            @Override
            public boolean onError() {
                // The error flag is set before stopping so that a later onComplete for this
                // playback returns early and does not auto-advance.
                adapter.setVoiceError(true);
                adapter.setPlayingMsg(null);
                adapter.stopVoice();
                AudioPlayer.getInstance().stop();
                chat.duration = chat.allDuration;
                // The row is found again with indexOf instead of using position, because the list
                // may have shifted since playback began; -1 means the message is gone and no row
                // is refreshed.
                int index = adapter.getData().indexOf(chat);
                if (index >= 0) {
                    adapter.notifyItemChanged(index);
                }
                adapter.dispose();
                Toaster.show("该条语音不可播放");
                return false;
            }

            @Override
            public void onDuration(int duration) {
                // Progress is ignored if the captured position is out of range or another message
                // has since become the playing one, so a stale listener cannot overwrite a newer
                // row.
                if (position < adapter.getItemCount() && position >= 0) {
                    if (!chat.equals(adapter.getPlayingMsg())) {
                        return;
                    }

                    chat.duration = duration;
                    // Negative durations from the player are clamped to zero so the label never
                    // shows a negative value.
                    if (chat.duration < 0) {
                        chat.duration = 0;
                    }
                    adapter.notifyItemChanged(adapter.getData().indexOf(chat));
                }
            }

            @Override
            public void onBuffer() {

            }

            @Override
            public void onSeekComplete(long all) {

            }

            @Override
            public void onComplete() {
                // If onError already ran for this adapter, completion is skipped, which stops a
                // failed clip from triggering tryPlayNext.
                if (adapter.isVoiceError()) {
                    return;
                }
                AudioPlayer.getInstance().stop();
                adapter.setPlayingMsg(null);
                chat.duration = chat.allDuration;
                int index = adapter.getData().indexOf(chat);
                if (index >= 0) {
                    adapter.notifyItemChanged(index);
                }
                adapter.dispose();
                // tryPlayNext receives the message's current index, looked up again rather than
                // taken from the captured position.
                adapter.tryPlayNext(adapter.getData().indexOf(chat));
                if (adapter != null && TextUtils.equals(adapter.getSource(), "PrivateChat")) {
                    HashMap<String, Object> props = new HashMap<String, Object>();
                    props.put("to_uid", chat.to);
                    props.put("duration", chat.allDuration);
                    props.put("au_message_id", chat.uid);
                    LogReporter.getInstance().reportEvent("message_audio_over", "", props);
                } else {
                    // Group completions log the group id, author id and source. Private-chat
                    // completions log only the recipient, duration and message id.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("group_id", chat.to);
                    map.put("duration", chat.allDuration);
                    map.put("audio_author_id", chat.from);
                    map.put("au_message_id", chat.uid);
                    map.put("source", isAuto ? "auto" : "click");
                    LogReporter.getInstance().reportEvent("group_audio_over", "", map);
                }
            }

            @Override
            public void onRelease() {

            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }
        });
    }

    @Override
    public void onClick(ChatMessage chatMessage, int postion) {

    }

    /**
     * Rebinds every part of the row, because holders are recycled and views may still show the
     * previous message's state.
     */
    @Override
    public void bindData(final ChatMessage chat, final int position) {
        super.bindData(chat, position);
        proxy.readReply(chat);
        // Self layouts use the left animation setters and all other layouts use the right ones,
        // and setState then selects the side from isSelfView.
        if (chat.layoutType == R.layout.view_item_chat_self_voice_lyric) {
            ivPlayController.setAnimLeft(R.drawable.lyric_other_voice);
            ivPlayController.setLeftIdle(R.drawable.mms_icon_bubble_trumpet_right_black);
        } else if (chat.layoutType == R.layout.view_item_chat_self_voice) {
            ivPlayController.setAnimLeft(R.drawable.chat_other_voice);
            ivPlayController.setLeftIdle(R.drawable.mms_icon_bubble_trumpet_right);
        } else {
            ivPlayController.setAnimRight(R.drawable.chat_me_voice);
            ivPlayController.setRightIdle(R.drawable.mms_icon_bubble_trumpet_left);
        }
        ivPlayController.setState(isSelfView(chat));
        resetContainerLength(
                chat.allDuration, rlAudio,
                (chat.layoutType == R.layout.view_item_chat_voice_lyric || chat.layoutType == R.layout.view_item_chat_self_voice_lyric)
        );

        // Only the playing message keeps the progress written by onDuration. Every other message
        // shows its full length.
        if (!chat.equals(getAdapter().getPlayingMsg())) {
            chat.duration = chat.allDuration;
        }
        if (itemView.findViewById(R.id.btn_music_join) != null) {
            itemView.findViewById(R.id.btn_music_join).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On your own message the lyric panel opens with no lyric preselected, and on
                    // someone else's it opens with that message's lyric.
                    if (isSelfView(chat)) {
                        //如果是自己，弹出选歌框
                        proxy.popLyricPanel(null, false, "song", null);
                    } else {
                        proxy.popLyricPanel(chat.lyricId, false, "song", null);
                    }
                }
            });
        }

        if (itemView.findViewById(R.id.tv_lyric_name) != null && chat.lyricId != null) {
            ((TextView) itemView.findViewById(R.id.tv_lyric_name)).setText(
                    "" + chat.lyricId.getName()
            );
        }
        if (chat.layoutType == R.layout.view_item_chat_self_voice_lyric) {
            tvXgroupName.setVisibility(View.GONE);
        }

        //歌词使用提示
        if (itemView.findViewById(R.id.tv_lyric_hint) != null && chat.lyricId != null) {
            ((TextView) itemView.findViewById(R.id.tv_lyric_hint)).setText("使用了找歌词");
            ((TextView) itemView.findViewById(R.id.tv_lyric_hint)).setVisibility(View.VISIBLE);
        }

        applyReply(chat);

        // The label shows chat.duration, which is either the full length or the live value from
        // onDuration.
        tvPlayTime.setText(chat.duration + "''");

        rlAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error flag is cleared before a manual tap so that this playback's onComplete
                // is not suppressed by an earlier failure.
                getAdapter().setVoiceError(false);
                getAdapter().setAutoPlayWithScroll(true);
                VoiceHolder.onClick(getAdapter(), chat, position, false);
            }
        });

        rlAudio.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return getAdapter().report(position, VoiceHolder.this);
            }
        });

        // For other users' voice layouts, a cancelled message gets the disabled background and
        // returns early. That skips the like, reply and share setup and the play animation below,
        // so those views keep whatever state deactivate or an earlier bind left.
        if (chat.layoutType == R.layout.view_item_chat_voice || chat.layoutType == R.layout.view_item_chat_voice_lyric) {
            rlAudio.setBackgroundResource(R.drawable.bg_chat_group_msg_top_half);
            if (chat.canceled) {
                ivPlayController.stopAnimation(isSelfView(chat));
                rlAudio.setBackgroundResource(R.drawable.mms_point9_bg_left_disable);
                return;
            }

            setLikeButton(chat);

            rlAudio.setBackgroundResource(R.drawable.bg_chat_group_msg);
        } else {
            // Self lyric messages keep the background from their layout, and only plain self voice
            // messages get the own-message background. Non-self layouts that are not the two
            // checked above get neither a background change nor button setup.
            if (isSelfView(chat)) {
                if(isSelfVoice(chat)){
                    rlAudio.setBackgroundResource(R.drawable.bg_chat_group_myself_msg);
                }
                setLikeButton(chat);
            }
        }

        if (ivDoReplay != null) {
            ivDoReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击回复 打开回复框
                    proxy.popReply(chat, "message");
                }
            });
        }
        // The speaker animation follows the adapter's playing message, so the notifyItemChanged
        // calls in onClick and play are what start and stop it.
        if (chat.equals(getAdapter().getPlayingMsg())) {
            ivPlayController.startAnimation(isSelfView(chat));
        } else {
            ivPlayController.stopAnimation(isSelfView(chat));
        }

        if (ivDoShare != null) {
            ivDoShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //通知Proxy 分享语音
                    proxy.shareVoice(chat);
                }
            });
        }
        if (ivDoLike != null) {
            ivDoLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The button's window position is passed on so the like effect can be placed
                    // at the tapped button.
                    int[] location = {0, 0};
                    v.getLocationInWindow(location);
                    //通知Proxy 发起点赞操作
                    proxy.applyLike(chat, location, "message");
                }
            });
        }
    }

    /**
     * Chooses the reply hint. For the plain voice layout, a reply to the current user shows the
     * short form in bold, and a reply to a named user shows the name in normal style. Self views
     * show the name without setting the typeface. Each path sets visibility because the view is
     * recycled.
     */
    private void applyReply(final ChatMessage message) {
        if (message.layoutType == R.layout.view_item_chat_voice && message.replyTo != null) {
            if (TextUtils.equals(message.replyTo.from, UserInfoManager.getUserId(MainApplication.getInstance()))) {
                tvReplyHint.setTextColor(Color.parseColor("#FF4399FC"));
                tvReplyHint.setVisibility(View.VISIBLE);
                tvReplyHint.setText("回复 你");
                tvReplyHint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                return;
            } else if (!TextUtils.isEmpty(message.replyTo.name)) {
                tvReplyHint.setTextColor(Color.parseColor("#FF4399FC"));
                tvReplyHint.setVisibility(View.VISIBLE);
                tvReplyHint.setText("回复 " + message.replyTo.name);
                tvReplyHint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                return;
            }
        } else if (isSelfView(message)) {
            if (message.replyTo != null && !TextUtils.isEmpty(message.replyTo.name)) {
                tvReplyHint.setTextColor(Color.parseColor("#FF4399FC"));
                tvReplyHint.setVisibility(View.VISIBLE);
                tvReplyHint.setText("回复 " + message.replyTo.name);
                return;
            }
        }

        // Any other case hides the hint with INVISIBLE rather than GONE, so the row layout keeps
        // its space.
        tvReplyHint.setVisibility(View.INVISIBLE);
    }

    /**
     * The like button is always updated first. In simple reply mode, share and reply are hidden
     * and self views get a fixed hint, which replaces the text applyReply set earlier in bindData.
     */
    private void setLikeButton(ChatMessage chat) {
        applyLikeButton(chat);

        if (getAdapter().getChatListConfig() != null && getAdapter().getChatListConfig().isSimpleReplyMode()) {
            if (isSelfView(chat)) {
                tvReplyHint.setVisibility(View.VISIBLE);
                tvReplyHint.setText("你被回复的消息");
            }
            if (ivDoShare != null) {
                ivDoShare.setVisibility(View.GONE);
            }
            if (ivDoReplay != null) {
                ivDoReplay.setVisibility(View.GONE);
            }
        } else {
            applyReplyButton(chat);

            applyShare(chat);
        }
    }

    private boolean isPanelInVisible() {
        // With no config this returns false, so the buttons follow playback state. Only an
        // explicit disabled function panel hides them with GONE.
        return (getAdapter().getChatListConfig() != null && !getAdapter().getChatListConfig().isFunctionPanelEnable());
    }

    /**
     * Shows the reply button only on the playing message. Because applyLikeButton runs earlier in
     * setLikeButton and may set the shared animated flag, this button usually just turns visible
     * without its own animation.
     */
    private void applyReplyButton(ChatMessage chat) {

        if (isPanelInVisible() && ivDoReplay != null) {
            ivDoReplay.setVisibility(View.GONE);
            return;
        }
        if (ivDoReplay != null) {
            if (chat.equals(getAdapter().getPlayingMsg())) {

                // The fade-in runs only when the button was INVISIBLE and no button has claimed
                // the shared flag, so a rebind while playing does not replay it.
                if (ivDoReplay.getVisibility() == View.INVISIBLE && !getAdapter().isPlayingMsgAnimated()) {
                    ivDoReplay.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(200).setListener(null);
                    //记入动画中
                    getAdapter().setPlayingMsgAnimated(true);
                }
                // Alpha is forced to 1 in case an earlier fade-out left it lower, so the visible
                // button is never see-through.
                if (ivDoReplay.getAlpha() != 1.0f) {
                    ivDoReplay.setAlpha(1.0f);
                }
                ivDoReplay.setVisibility(View.VISIBLE);
            } else {
                // Both branches hide the button, so a non-playing row always ends with it
                // INVISIBLE and takes no exit animation.
                if (ivDoReplay.getVisibility() == View.VISIBLE) {
                    ivDoReplay.setVisibility(View.INVISIBLE);
                } else {
                    ivDoReplay.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Like the reply button, but it also picks the flower icon from msgDetail.getIsLike(). Only
     * the value 1 shows the clicked icon, and a null msgDetail counts as not liked.
     */
    private void applyLikeButton(ChatMessage chat) {
        if (isPanelInVisible() && ivDoLike != null) {
            ivDoLike.setVisibility(View.GONE);
            return;
        }
        if (ivDoLike != null) {
            if (chat.equals(getAdapter().getPlayingMsg())) {

                if (chat.msgDetail != null && chat.msgDetail.getIsLike() == 1) {
                    ivDoLike.setImageResource(R.drawable.cvoice_icon_control_flower_clicked);
                } else {
                    ivDoLike.setImageResource(R.drawable.cvoice_icon_control_flower);
                }

                if (ivDoLike.getVisibility() == View.INVISIBLE && !getAdapter().isPlayingMsgAnimated()) {
                    ivDoLike.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(200).setListener(null);
                    //记入动画中
                    getAdapter().setPlayingMsgAnimated(true);
                }
                if (ivDoLike.getAlpha() != 1.0f) {
                    ivDoLike.setAlpha(1.0f);
                }
                ivDoLike.setVisibility(View.VISIBLE);
            } else {
                if (ivDoLike.getVisibility() == View.VISIBLE) {
                    ivDoLike.setVisibility(View.INVISIBLE);
                } else {
                    ivDoLike.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Returns true only when the share button was made visible for the playing message. Hiding, a
     * missing view or a disabled panel return false.
     */
    private boolean applyShare(ChatMessage chat) {
        if (isPanelInVisible() && ivDoShare != null) {
            ivDoShare.setVisibility(View.GONE);
            return false;
        }
        if (ivDoShare != null) {
            if (chat.equals(getAdapter().getPlayingMsg())) {

                if (ivDoShare.getVisibility() == View.INVISIBLE && !getAdapter().isPlayingMsgAnimated()) {
                    ivDoShare.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(200).setListener(null);
                    //记入动画中
                    getAdapter().setPlayingMsgAnimated(true);
                }
                if (ivDoShare.getAlpha() != 1.0f) {
                    ivDoShare.setAlpha(1.0f);
                }
                ivDoShare.setVisibility(View.VISIBLE);
                return true;
            } else {
                // A visible share button on a non-playing row shrinks to 0.6 scale and zero alpha
                // over 200 ms before it is hidden.
                if (ivDoShare.getVisibility() == View.VISIBLE) {
                    ivDoShare.animate().alpha(0.0f).scaleX(0.6f).scaleY(0.6f).setDuration(200).setListener(new AnimatorListenerWrapper() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Alpha and scale are reset to 1 at both end and cancel so that the
                            // next fade-in starts from the normal look, not from the shrunken
                            // state.
                            ivDoShare.setAlpha(1.0f);
                            ivDoShare.setScaleX(1.0f);
                            ivDoShare.setScaleY(1.0f);
                            ivDoShare.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            ivDoShare.setAlpha(1.0f);
                            ivDoShare.setScaleX(1.0f);
                            ivDoShare.setScaleY(1.0f);
                            ivDoShare.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    ivDoShare.setVisibility(View.INVISIBLE);
                }
            }
        }
        return false;
    }

    @Override
    protected void activate() {

    }

    /**
     * Returns all three action buttons to hidden at normal alpha and scale. Only the share button
     * has an exit animation that can still be running, so only its property animation is
     * cancelled; that runs its cancel callback, which sets the same values.
     */
    @Override
    protected void deactivate() {
        if (ivDoLike != null) {
            ivDoLike.clearAnimation();
            ivDoLike.setAlpha(1.0f);
            ivDoLike.setScaleX(1.0f);
            ivDoLike.setScaleY(1.0f);
            ivDoLike.setVisibility(View.INVISIBLE);
        }
        if (ivDoReplay != null) {
            ivDoReplay.clearAnimation();
            ivDoReplay.setAlpha(1.0f);
            ivDoReplay.setScaleX(1.0f);
            ivDoReplay.setScaleY(1.0f);
            ivDoReplay.setVisibility(View.INVISIBLE);
        }
        if (ivDoShare != null) {
            ivDoShare.animate().cancel();
            ivDoShare.clearAnimation();
            ivDoShare.setAlpha(1.0f);
            ivDoShare.setScaleX(1.0f);
            ivDoShare.setScaleY(1.0f);
            ivDoShare.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the bubble width from the duration: 80 dip plus 69 dip per 60 units of time. For
     * example, time 30 gives 30*1000/60000 = 0.5, so 80 + 34.5 = 114.5 dip, converted to pixels
     * and truncated. Lyric rows ignore the duration and always use 150 dip.
     */
    protected void resetContainerLength(long time, View container, boolean isLyric) {
        int length = (int) dip2px(
                container.getResources(),
                80 + (time * 1000 / 60000.0f) * 69
        );
        android.view.ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = (isLyric ? (int) dip2px(container.getResources(), 150) : length);
        container.setLayoutParams(params);
    }

    /**
     * Converts density-independent pixels to pixels with the display density of the given
     * resources.
     */
    public static float dip2px(Resources resources, float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, resources.getDisplayMetrics());
    }

    /**
     * Self messages are recognised only by their layout resource, not by the sender id.
     */
    private boolean isSelfView(ChatMessage message) {
        return (message.layoutType == R.layout.view_item_chat_self_voice ||
                message.layoutType == R.layout.view_item_chat_self_voice_lyric);
    }
    private boolean isSelfMusic(ChatMessage message) {
        return message.layoutType == R.layout.view_item_chat_self_voice_lyric;
    }
    private boolean isSelfVoice(ChatMessage message) {
        return message.layoutType == R.layout.view_item_chat_self_voice ;
    }
}
