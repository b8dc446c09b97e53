/*
 * Shows a full-height bottom dialog inviting the user to enter a chat group, with a voice clip
 * that starts on its own and can be toggled by tapping. showDialog stores the info, records the
 * group id in param, pauses the page behind it through LifecycleHelper, and builds the dialog;
 * once the view exists, init binds the widgets, tries to play the voice, wires the buttons, and
 * then calls the subclass's initData. Three flags coordinate playback: isForeground blocks playing
 * while the dialog is in the background, isComplete stops a clip that was already heard or stopped
 * by hand from starting again, and isShareVoicePlaying drives the tap toggle. Subclasses supply
 * the voice source, the group id, the entry source and the enter and dismiss hooks.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.fragment.RoomListFragment;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.player.AudioPlayerListener;
import com.lorvidor.lazymelon.ui.feed.LifecycleHelper;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.OnBackgroundListener;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.dialog.OnForegroundListener;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.view.VoiceStatusView;
import com.zalretor.android.jarvis.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 进入群聊 互动开场对话框
 *
 */

public abstract class BaseEnterChatGroupDialog<T> {
    private ImageView close;
    private LinearLayout enter;
    private FragmentManager fragmentManager;
    protected Context context;
    protected AuthorLayout authorLayout;
    protected TextView username;
    protected TextView desc;
    protected TextView onlineNum;
    protected LinearLayout onLineInfo;
    protected UserGroupLayout usersIcon;
    protected TextView enterText;
    protected ImageView flowerIcon;
    private VoiceStatusView voiceView;
    /**
     * Extra values for subclasses; "group_id" is written again on each show.
     */
    protected Map<String, Object> param = new HashMap<>();
    boolean isShareVoicePlaying = false;//分享 语音 是否正在播放
    boolean isComplete = false;//分享语音是否正常播放完成：如果播放完成，说明该条语音已完整听过，避免重复播放
    private boolean isForeground = true;//对话框是否在前台，播放语音前进行判断

    /**
     * The object the dialog was last shown for; it is replaced on each successful showDialog call.
     */
    protected T info;

    public BaseEnterChatGroupDialog(Context context) {
        this.context = context;
    }

    /**
     * Returns false and shows nothing when info is null, but the fragment manager is stored before
     * that check. dismissListener must not be null, since it is called with no check when the
     * dialog closes.
     */
    public boolean showDialog(FragmentManager fragmentManager, final T info, final OnDismissListener dismissListener) {
        if (fragmentManager != this.fragmentManager) {
            this.fragmentManager = fragmentManager;
        }
        if (info == null) {
            return false;
        }
        //显示小窗口时，应该停止播放任务队列的播放,resume的时候需要手动恢复回来
        if (isForeground) LifecycleHelper.notifyLifecycleState(fragmentManager, Lifecycle.Event.ON_PAUSE, "dialog_show");
        // Set before getGroupId and the view setup run, so both see the new value.
        this.info = info;
        param.put("group_id", getGroupId());
        SimpleDialog.newInstance()
                .setLayoutRes(R.layout.view_chat_group_share)
                .setViewConverter(new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder viewHolder, DialogFragment dialog) {
                        init(viewHolder, dialog);
                    }
                }).setAnimStyle(R.style.EnterExitAnimation)
                .setHeight(DensityUtil.pxToDp(context, DensityUtil.getScreenHeight(context)))
                .setDimAmount(0.3f)
                .showDialog(fragmentManager)
                .setDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        dismissListener.onDismiss();
                        // Releases the fragment manager on dismissal; the next show sets it again.
                        // The context stays for that show and for replies that arrive after it.
                        // The stopVoice below uses only voiceView's own context.
                        BaseEnterChatGroupDialog.this.fragmentManager = null;
                        stopVoice();
                    }
                }).setBackgroundListener(new OnBackgroundListener() {
            @Override
            public void onBackground() {
                // Clearing the flag keeps playVoiceImpl from starting audio until the dialog
                // returns to the foreground.
                isForeground = false;
                stopVoice();
            }
        }).setForegroundListener(new OnForegroundListener() {
            @Override
            public void onForeground() {
                isForeground = true;
            }
        });
        // Resets the heard flag on each show, so a clip finished in a previous show can auto-play
        // again.
        isComplete = false;
        return true;
    }

    /**
     * Runs when the dialog view is converted; initData comes last so subclasses can fill in the
     * fields bound above.
     */
    private void init(ViewHolder viewHolder, final DialogFragment dialog) {
        authorLayout = (AuthorLayout) viewHolder.findView(R.id.iv_head_view);
        username = (TextView) viewHolder.findView(R.id.tv_username);
        desc = (TextView) viewHolder.findView(R.id.tv_chat_group_desc);
        enter = (LinearLayout) viewHolder.findView(R.id.bt_chat_group_enter);
        enterText = (TextView) viewHolder.findView(R.id.tv_enter_text);
        flowerIcon = (ImageView) viewHolder.findView(R.id.iv_flower_icon);
        onLineInfo = (LinearLayout) viewHolder.findView(R.id.ll_online_info);
        usersIcon = (UserGroupLayout) viewHolder.findView(R.id.ugl_users_icon);
        onlineNum = (TextView) viewHolder.findView(R.id.tv_online_num);
        close = (ImageView) viewHolder.findView(R.id.xgroup_close);
        voiceView = (VoiceStatusView) viewHolder.findView(R.id.voice_status_view);
        // First playback attempt; it is subject to the foreground and heard checks in
        // playVoiceImpl.
        playVoice(false);
        voiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isShareVoicePlaying) {
                    playVoice(true);
                } else {
                    // Stopping by hand counts as heard, so only a call with ignore set can restart
                    // the clip.
                    isComplete = true;
                    stopVoice();
                }

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed and the subclass hook runs before the page behind is
                // told to resume; the enter button below sends no resume.
                dismiss(dialog);
                onDismiss();
                LifecycleHelper.notifyLifecycleState(fragmentManager, Lifecycle.Event.ON_RESUME, "dialog_show");
            }
        });

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(dialog);
                intentToChatGroupActivity(getSource());
                onEnter();
            }
        });
        initData();
    }


    public abstract void playVoice(boolean auto);

    /**
     * Stops the shared AudioPlayer, so any clip it is playing ends, not only this dialog's. The
     * view is shrunk back to the 40dp idle size with the small background.
     */
    public void stopVoice() {
        isShareVoicePlaying = false;
        AudioPlayer.getInstance().stop();
        voiceView.stopAnimation(false);
        voiceView.setBackground(voiceView.getResources().getDrawable(R.drawable.chat_group_item_voice_small_bg));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();
        layoutParams.width = DensityUtil.dpToPx(voiceView.getContext(), 40);
        layoutParams.height = DensityUtil.dpToPx(voiceView.getContext(), 40);
        voiceView.setLayoutParams(layoutParams);
    }

    /**
     * Plays only while in the foreground, and only if the clip is not marked heard or ignore is
     * true. For example, after onComplete sets isComplete, a call with ignore false does nothing,
     * while a call with ignore true plays again.
     */
    protected void playVoiceImpl(String url, int duration, boolean ignore) {
        if (isForeground && (!isComplete || ignore)) {
            isShareVoicePlaying = true;
            voiceView.startAnimationStyled(false, true);
            voiceView.setBackground(voiceView.getResources().getDrawable(R.drawable.chat_group_item_voice_bg));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();
            layoutParams.width = DensityUtil.dpToPx(voiceView.getContext(), 48);
            layoutParams.height = DensityUtil.dpToPx(voiceView.getContext(), 48);
            voiceView.setLayoutParams(layoutParams);
            // Stopping first ends any earlier clip before the new URL starts.
            AudioPlayer.getInstance().stop();
            AudioPlayer.getInstance().play(url, duration, new AudioPlayerListener() {
                @Override
                public void onPlay() {

                }

                @Override
                public boolean onError() {
                    stopVoice();
                    return false;
                }

                @Override
                public void onDuration(int duration) {

                }

                @Override
                public void onBuffer() {

                }

                @Override
                public void onVideoSizeChanged(int width, int height) {

                }

                @Override
                public void onRelease() {

                }

                @Override
                public void onComplete() {
                    // Marking the clip as heard here stops a later non-ignoring call from
                    // replaying it.
                    isComplete = true;
                    stopVoice();
                }

                @Override
                public void onSeekComplete(long seekTime) {

                }
            });
        }

    }

    /**
     * Does nothing when info is null; otherwise starts the room list with only the group id in the
     * bundle.
     */
    private void intentToChatGroupActivity(EMConstant.GroupChatSource source) {
        if (info != null) {
            Bundle bundle = new Bundle();
            bundle.putString("group_id", getGroupId());
            RoomListFragment.start(source, bundle);
        }
    }

    /**
     * Voice is stopped first; dismissAllowingStateLoss lets the dismissal go through even after
     * the host has saved its state.
     */
    private void dismiss(DialogFragment dialog) {
        stopVoice();
        if (dialog != null) {
            dialog.markDismissed();
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * These hooks are package-private, so only subclasses in this package can implement them.
     */
    abstract void onEnter();

    abstract EMConstant.GroupChatSource getSource();

    abstract void initData();

    abstract void onDismiss();

    abstract String getGroupId();
}
