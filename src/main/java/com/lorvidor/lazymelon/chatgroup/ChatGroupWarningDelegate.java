/*
 * Shows a warning dialog about one of the current user's own voice messages and plays that message
 * back. showMsgWaringDialog fetches the message by uid, and showDialog opens the dialog only when
 * the sender is the current user. Every path that ends without a dialog, and the dialog's own
 * dismissal, calls onBottomViewDismiss with MSG_WARNING on the chat business. The dialog is
 * created once and reused, and isVoicePlaying is shared between the tap handler and the player
 * callbacks.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ReplyMsg;
import com.lorvidor.lazymelon.chatgroup.view.groupbtoomview.GroupBottomViewManager;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.player.AudioPlayerListener;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.view.VoiceStatusView;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ChatGroupWarningDelegate {

  /**
   * Created on first request and reused; showDialog relies on it being set here before the fetch
   * completes.
   */
  private SimpleDialog msgWarningDialog;
  private static final String MSG_WARNING_TAG = "msg_warning_tag";

  static class Holder {
    public static final ChatGroupWarningDelegate instance = new ChatGroupWarningDelegate();
  }

  public static ChatGroupWarningDelegate get() {
    return Holder.instance;
  }

  public void showMsgWaringDialog(final IChatGroupBusiness chatGroupBusiness, String msgUid) {
    // An empty uid ends the warning slot at once, without a request.
    if (TextUtils.isEmpty(msgUid)) {
      chatGroupBusiness.onBottomViewDismiss(GroupBottomViewManager.ViewType.MSG_WARNING);
      return;
    }

    if (msgWarningDialog == null) {
      msgWarningDialog = SimpleDialog.newInstance().setLayoutRes(R.layout.view_chat_group_warning_msg);
    }

    // When the dialog is already on screen, the slot is still reported as dismissed and no new
    // request is made.
    if (msgWarningDialog.isAdded() && msgWarningDialog.isVisible()) {
      chatGroupBusiness.onBottomViewDismiss(GroupBottomViewManager.ViewType.MSG_WARNING);
      return;
    }

    ChatManager.get().fetchChatGroupMsgById(msgUid)
        .subscribe(new Observer<RealRsp<ReplyMsg>>() {
          @Override
          public void onSubscribe(Disposable d) {
            chatGroupBusiness.addDisposable(d);
          }

          @Override
          public void onNext(RealRsp<ReplyMsg> mRealRsp) {
            // A missing response, body or message info ends the slot without a dialog, the same as
            // an error.
            if (mRealRsp == null
                || mRealRsp.data == null
                || mRealRsp.data.getMsg_info() == null) {
              chatGroupBusiness.onBottomViewDismiss(GroupBottomViewManager.ViewType.MSG_WARNING);
              return;
            }
            showDialog(chatGroupBusiness, mRealRsp.data.getMsg_info().parseMsg());
          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
            chatGroupBusiness.onBottomViewDismiss(GroupBottomViewManager.ViewType.MSG_WARNING);
          }

          @Override
          public void onComplete() {

          }
        });
  }

  /**
   * Compares the logged-in user's id with the given uid; showDialog passes the sender of the
   * fetched message.
   */
  private boolean isSelfVoice(Context context, String uid) {
    return UserInfoManager.getUserId(context).equals(uid);
  }

  private void showDialog(final IChatGroupBusiness chatGroupBusiness, final ChatMessage chatMessage) {
    // Messages from other users never produce the dialog.
    if (!isSelfVoice(chatGroupBusiness.getChatGroupActivity(), chatMessage.from)) {
      chatGroupBusiness.onBottomViewDismiss(GroupBottomViewManager.ViewType.MSG_WARNING);
      return;
    }

    msgWarningDialog.setViewConverter(new ViewConverter() {
      @Override
      protected void convertView(final ViewHolder holder, final DialogFragment dialog) {
        RelativeLayout rl_audio = (RelativeLayout) holder.findView(R.id.rl_audio);
        final VoiceStatusView view_player = (VoiceStatusView) holder.findView(R.id.iv_play_controller);
        final TextView tv_play_time = (TextView) holder.findView(R.id.tv_play_time);
        TextView tv_yes = (TextView) holder.findView(R.id.tv_yes);

        ImageView iv_icon = (ImageView) holder.findView(R.id.iv_icon);

        ImageLoader2
            .with(chatGroupBusiness.getChatGroupActivity())
            .load(chatMessage.avatar)
            .circleCrop()
            .into(iv_icon);

        // The voice plays as soon as the dialog's views are bound.
        playVoice(chatMessage, view_player, tv_play_time);

        rl_audio.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Tapping while playing pauses the player. The next tap goes through playVoice, which
            // stops and plays from the beginning, so playback doesn't resume where it paused.
            if (!isVoicePlaying) {
              playVoice(chatMessage, view_player, tv_play_time);
            } else {// stop control
              view_player.stopAnimation(true);
              isVoicePlaying = false;
              tv_play_time.setText(chatMessage.allDuration + "''");
              AudioPlayer.getInstance().pause();
            }
          }
        });
        tv_yes.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismissAllowingStateLoss();
          }
        });


      }
    }).setShowBottom(false)
        .setWidth(280)
        .setHeight(335)
        .setSoftInputMode(16)
        .setOutCancel(false)
        .showWithTag(chatGroupBusiness.getChatGroupActivity().getSupportFragmentManager(),
            MSG_WARNING_TAG)
        .setDismissListener(new OnDismissListener() {
          // Dismissal stops playback, ends the MSG_WARNING slot and stores the show time through
          // PrefsStore.
          @Override
          public void onDismiss() {
            AudioPlayer.getInstance().stop();
            chatGroupBusiness.onBottomViewDismiss(GroupBottomViewManager.ViewType.MSG_WARNING);
            PrefsStore.setMsgWarningShowTime(chatGroupBusiness.getChatGroupActivity());
          }
        });
  }

  /**
   * Package-private flag set by playVoice and cleared by a pause tap, a player error or
   * completion.
   */
  boolean isVoicePlaying = false;

  private void playVoice(final ChatMessage chatMessage, final VoiceStatusView view_player,
      final TextView tv_play_time) {
    // Stopping first means only this message plays on the shared AudioPlayer.
    AudioPlayer.getInstance().stop();
    view_player.startAnimation(true);
    isVoicePlaying = true;
    AudioPlayer.getInstance().play(chatMessage.content, chatMessage.allDuration, new AudioPlayerListener() {
      @Override
      public void onBuffer() {

      }

      @Override
      public void onSeekComplete(long duration) {

      }

      // An error only stops the animation and clears the flag; the label keeps its last value.
      @Override
      public boolean onError() {
        view_player.stopAnimation(true);
        isVoicePlaying = false;
        return false;
      }

      @Override
      public void onPlay() {

      }

      // For example, a reported 8 shows as 8''; completion then puts back the message's full
      // duration.
      @Override
      public void onDuration(int duration) {
        tv_play_time.setText(duration + "''");
      }

      @Override
      public void onComplete() {
        view_player.stopAnimation(true);
        isVoicePlaying = false;
        tv_play_time.setText(chatMessage.allDuration + "''");
      }

      @Override
      public void onRelease() {

      }

      @Override
      public void onVideoSizeChanged(int width, int height) {

      }
    });
  }

}
