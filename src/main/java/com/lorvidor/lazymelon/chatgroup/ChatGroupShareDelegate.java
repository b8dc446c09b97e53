/*
 * Builds the share popups for a whole group and for a single voice message, sending content
 * through GroupShareViewHelper and reporting events through LogReporter. shareGroup maps the
 * chosen target to a text share, a web-page share with an icon, or the QR code screen. shareVoice
 * builds a popup around the message's audio, starts playback right away and lets taps toggle it.
 * playShareVoice and the popup's dismiss listener keep tvPlayTime and isShareVoicePlaying in step
 * with the shared AudioPlayer. Both public methods return without showing anything when the group
 * has no share info.
 */
package com.lorvidor.lazymelon.chatgroup;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.view.GroupShareViewHelper;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.player.AudioPlayerListener;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.view.VoiceStatusView;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.wechat.WXShareManager;
import com.zalretor.share.WxSharePopup;

import java.util.HashMap;
import java.util.Map;

public class ChatGroupShareDelegate {

  /**
   * Play-time label of the open voice popup. It is kept as a field so player callbacks can update
   * it, and it is set to null on dismiss so callbacks arriving afterwards skip the update.
   */
  private TextView tvPlayTime;

  /**
   * True from the start of a playback until it completes, fails, is stopped by a tap, or the popup
   * closes; a tap on the audio row reads it to choose between playing and stopping.
   */
  private boolean isShareVoicePlaying = false;

  private ChatGroupShareDelegate() {

  }

  static class Holder {
    public static final ChatGroupShareDelegate instance = new ChatGroupShareDelegate();
  }

  public static ChatGroupShareDelegate get() {
    return Holder.instance;
  }

  /**
   * The params map carries group_id and is passed to every share path with the event name
   * group_share_succ. Share types other than the three handled cases do nothing.
   */
  public void shareGroup(final Activity context,
      final ChatGroup.GroupInfosBean mGroupInfosBean) {
    if (mGroupInfosBean.getShare_info() == null) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    params.put("group_id", mGroupInfosBean.getGroup_id());
    WxSharePopup
        .create(context)
        .setTitle("邀请好友加入群聊")
        .setShowQrCode(true)
        .setShareListener(new WxSharePopup.OnShareListener() {
          @Override
          public void onShare(WXShareManager.ShareType type) {
            switch (type) {
              case SCENESESSION:
                GroupShareViewHelper
                    .getInstance()
                    .shareText(context, WXShareManager.ShareType.SCENESESSION,
                        mGroupInfosBean.getShare_info().getShare_friend_title(),
                        mGroupInfosBean.getShare_info().getShare_friend_desc(),
                        mGroupInfosBean.getShare_info().getShare_url(),
                        "group_share_succ", params);
                break;
              case SCENETIMELINE:
                GroupShareViewHelper
                    .getInstance()
                    .shareWebPage(context, WXShareManager.ShareType.SCENETIMELINE,
                        mGroupInfosBean.getShare_info().getShare_friend_title(),
                        mGroupInfosBean.getShare_info().getShare_friend_circle_desc(),
                        mGroupInfosBean.getShare_info().getShare_url(),
                        mGroupInfosBean.getShare_info().getShare_icon(),
                        "group_share_succ", params);
                break;
              case QR:
                ChatGroupQRCodeActivity.start(context, mGroupInfosBean);
                // The QR path reports its success event here with the source face, because it
                // opens a screen instead of going through the share helper.
                LogReporter.getInstance().reportEvent("group_share_succ", "face", params);
                break;
              default:

                break;
            }
          }
        })
        .build()
        .show();
  }

  public void shareVoice(final FragmentActivity context,
      final ChatGroup.GroupInfosBean mGroupInfosBean, final ChatMessage chat) {
    if (mGroupInfosBean.getShare_info() == null) {
      return;
    }
    Map<String, Object> params = new HashMap<>();
    // Voice share events carry the chat's target id as the group and the message uid.
    params.put("group_id", chat.to);
    params.put("au_message_id", chat.uid);
    // Reset before playback starts, so state left over from an earlier popup doesn't invert the
    // first tap.
    isShareVoicePlaying = false;
    View view = LayoutInflater.from(context).inflate(R.layout.popup_share_voice, null);
    RelativeLayout rlAudio = view.findViewById(R.id.rl_audio);
    AuthorLayout alAuthor = view.findViewById(R.id.al_author);
    final VoiceStatusView voiceStatusView = view.findViewById(R.id.iv_play_controller);
    tvPlayTime = view.findViewById(R.id.tv_play_time);

    alAuthor.loadImage(context, chat.avatar, R.drawable.v8_author_avatar_default);
    // Switches the voice indicator to its white idle and animation images.
    voiceStatusView.setAnimRight(voiceStatusView.getAnimRightWhite());
    voiceStatusView.setRightIdle(voiceStatusView.getRightIdleWhite());

    // Playback starts as soon as the popup is built, before it is shown.
    playShareVoice(chat, voiceStatusView);

    rlAudio.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stopping resets the label to the message's full duration; a later tap restarts playback
        // from the beginning through playShareVoice.
        if (!isShareVoicePlaying) {
          playShareVoice(chat, voiceStatusView);
        } else {
          voiceStatusView.stopAnimation(false);
          isShareVoicePlaying = false;
          tvPlayTime.setText(chat.allDuration + "''");
          AudioPlayer.getInstance().stop();
        }
      }
    });

    GroupShareViewHelper.getInstance().showContentShareDialog(context.getSupportFragmentManager(),
        view, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            switch (view.getId()) {
              // Both targets use the audio description as title and text. Both build the link by
              // appending m_id with the message uid to the audio share URL, so each link points at
              // this message.
              case R.id.ll_share_friend:
                GroupShareViewHelper
                    .getInstance()
                    .shareWebPage(context, WXShareManager.ShareType.SCENETIMELINE,
                        mGroupInfosBean.getShare_info().getShare_autio_friend_desc(),
                        mGroupInfosBean.getShare_info().getShare_autio_friend_desc(),
                        mGroupInfosBean.getShare_info().getShare_audio_url() + "&m_id=" + chat.uid,
                        mGroupInfosBean.getShare_info().getShare_icon(),
                        "group_audio_share_succ", params);
                break;
              case R.id.ll_share_wechat:
                GroupShareViewHelper
                    .getInstance()
                    .shareText(context, WXShareManager.ShareType.SCENESESSION,
                        mGroupInfosBean.getShare_info().getShare_autio_friend_desc(),
                        mGroupInfosBean.getShare_info().getShare_autio_friend_desc(),
                        mGroupInfosBean.getShare_info().getShare_audio_url() + "&m_id=" + chat.uid,
                        "group_audio_share_succ", params);
                break;
              default:

                break;

            }
          }
        }, new OnDismissListener() {
          // Closing the popup stops playback and clears the label reference, so late player
          // callbacks don't write to the closed popup's view.
          @Override
          public void onDismiss() {
            // stop control
            AudioPlayer.getInstance().stop();
            voiceStatusView.stopAnimation(false);
            isShareVoicePlaying = false;
            tvPlayTime = null;
          }
        }
    );
    // Logged when the popup is shown, separately from the success events sent by the share helper.
    LogReporter.getInstance().reportEvent("group_audio_share_clk","group",params);
  }

  /**
   * Stops whatever the shared AudioPlayer is playing first, so every tap that restarts starts a
   * fresh playback of chat.content.
   */
  private void playShareVoice(final ChatMessage chat, final VoiceStatusView voiceStatusView) {
    AudioPlayer.getInstance().stop();
    voiceStatusView.startAnimation(false);
    isShareVoicePlaying = true;
    AudioPlayer.getInstance().play(chat.content, chat.allDuration, new AudioPlayerListener() {
      @Override
      public void onBuffer() {

      }

      // The label shows the reported value followed by two apostrophes; for example, 12 becomes
      // 12''.
      @Override
      public void onDuration(int duration) {
        if (tvPlayTime != null) {
          tvPlayTime.setText(duration + "''");
        }
      }

      @Override
      public void onSeekComplete(long duration) {

      }

      // Errors and completion both stop the animation and clear the flag, so the next tap plays
      // again; completion also restores the full-duration label.
      @Override
      public boolean onError() {
        voiceStatusView.stopAnimation(false);
        isShareVoicePlaying = false;
        return false;
      }

      @Override
      public void onPlay() {

      }

      @Override
      public void onComplete() {
        voiceStatusView.stopAnimation(false);
        isShareVoicePlaying = false;
        if (tvPlayTime != null) {
          tvPlayTime.setText(chat.allDuration + "''");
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

}
