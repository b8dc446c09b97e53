/*
 * Drives voice-comment playback for a comment list. playAudio hands the clip to the shared
 * AudioPlayer, and its listener unmutes the video, logs room events and reports a per-second
 * countdown to a PlaybackListener. startAudioAt, stopAudio and markAudioStopped set a comment's
 * audio status in the adapter to 1, 2 or 3 and refresh that row. All delayed work and countdown
 * ticks share one WeakHandler queue, which clearCallbacks empties, so each status change also
 * cancels pending ticks and updates.
 */
package com.zalretor.live.voice.comment;

import android.os.Message;

import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.zalretor.android.logging.Singleton2;
import com.zalretor.live.adapter.comment.CommentAdapter;
import com.zalretor.live.log.RoomLog;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.player.VideoPlayerManager;
import com.zalretor.live.voice.player.AudioPlayListener;
import com.zalretor.live.voice.player.AudioPlayer;

public class CommentVoicePlayer implements WeakHandler.WeakMessageListener {

  private static final Singleton2<CommentVoicePlayer> instance = new Singleton2<CommentVoicePlayer>() {
    @Override protected CommentVoicePlayer create() {
      return new CommentVoicePlayer();
    }
  };


  /**
   * Message code for the countdown ticks handled in handleWeakMessage.
   */
  private int messageWhat = 3;
  private WeakHandler handler;

  /**
   * Row of the latest playAudio or startAudioAt call; onCompletion marks whichever row was set
   * last.
   */
  private int position = 0;
  private long liveId;
  private long anchorId;
  private long roomId;
  private CommentAdapter adapter;
  private boolean playing = false;
  private CommentVoicePlayer.PlaybackListener listener;

  public CommentVoicePlayer() {
    handler = new WeakHandler(this);
  }

  public static CommentVoicePlayer getInstance() {
    return instance.get();
  }

  public void setAdapter(CommentAdapter adapter) {
    this.adapter = adapter;
  }

  public void setLogIds(long liveId, long anchorId, long roomId) {
    this.liveId = liveId;
    this.anchorId = anchorId;
    this.roomId = roomId;
  }

  public void stopAudio(boolean autoComplete, int position, boolean unmute) {

    // Only a manual stop changes mute: unmute true unmutes the video, false mutes it.
    if (!autoComplete) {
      if (unmute) {
        VideoPlayerManager.getInstance().setMute(false);
      } else {
        VideoPlayerManager.getInstance().setMute(true);
      }
    }

    // Runs before the post below, so the new runnable survives while ticks and any pending
    // startAudioAt update are dropped.
    clearCallbacks();

    if (adapter == null) {
      return;
    }


    final Comment comment = adapter.getTargetComment(position);
    if (comment == null) {
      return;
    }

    // If the adapter or comment is missing, the method has already returned, so the shared player
    // is not paused.
    handler.post(new Runnable() {
      @Override public void run() {
        comment.setAudioStatus(2);
        adapter.notifyItemChanged(position);
        AudioPlayer.getInstance().pause();
        playing = false;
      }
    });
  }

  /**
   * Stores the row at once but marks it status 1 only after 50 ms; any clearCallbacks in between,
   * such as stopAudio's, cancels that.
   */
  public void startAudioAt(final int position) {
    this.position = position;

    handler.postDelayed(new Runnable() {
      @Override public void run() {
        clearCallbacks();

        if (adapter == null) {
          return;
        }

        final Comment targetComment = adapter.getTargetComment(position);

        if (targetComment == null) {
          return;
        }

        targetComment.setAudioStatus(1);
        adapter.notifyItemChanged(position);

      }
    }, 50);
  }

  /**
   * Marks the row status 3 synchronously after cancelling queued work, and returns quietly when
   * the adapter or row is missing.
   */
  public void markAudioStopped(int position) {
    clearCallbacks();

    if (adapter == null) {
      return;
    }

    Comment comment = adapter.getTargetComment(position);

    if (comment == null) {
      return;
    }

    comment.setAudioStatus(3);
    adapter.notifyItemChanged(position);
  }

  /**
   * cache is false, so cachedUrls is not touched. The stored listener is the one the ticks report
   * to, so a later call redirects the countdown.
   */
  public void playAudio(final boolean paid, final String source, final int position, final int duration, String audioUrl,
                        String audioMd5, final PlaybackListener playbackListener) {
    this.position = position;
    this.listener = playbackListener;
    AudioPlayer.getInstance().downloadAndPlay(false, audioUrl, audioMd5, new AudioPlayListener() {
      @Override public void onStart() {
        super.onStart();

        playing = true;

        // Removing older ticks first keeps one countdown chain; the full duration is posted at
        // once, then ticking starts.
        if (handler != null) {
          handler.removeMessages(messageWhat);
          handler.post(new Runnable() {
            @Override public void run() {
              if (playbackListener != null) {
                playbackListener.onUpdate(duration);
              }
            }
          });
          handler.sendMessage(handler.obtainMessage(messageWhat,
              duration));
          if (paid) {
          } else {
          }
        }
      }

      @Override public void onCompletion() {
        super.onCompletion();
        // Reads the field, so a later startAudioAt or playAudio changes which row is marked.
        markAudioStopped(getPosition());
        VideoPlayerManager.getInstance().setMute(false);

        handler.post(new Runnable() {
          @Override public void run() {
            if (playbackListener != null) {
              playbackListener.onComplete();
            }
          }
        });

        // Only the source live_voice_danmu_payed is logged as paid; every other source is logged
        // as normal.
        String type = "live_voice_danmu_payed".equals(source) ? "paid" : "normal";
        RoomLog.eventWithExtra("stream_audio_over", type, liveId, anchorId, roomId,
            "duration", duration);
      }

      @Override public boolean onError() {
        VideoPlayerManager.getInstance().setMute(false);

        String type = "live_voice_danmu_payed".equals(source) ? "paid" : "normal";
        RoomLog.eventWithExtra("stream_audio_play_fail", type, liveId, anchorId, roomId,
            "price", null);

        return super.onError();
      }
    });
  }

  public int getPosition() {
    return position;
  }

  /**
   * Remaining seconds are the duration minus played milliseconds divided by 1000, with a floor of
   * 1. Example: duration 10 at 3500 ms gives 10 - 3 = 7; at 10200 ms it gives 0, so 1 is shown.
   * Each tick schedules the next after 1000 ms until clearCallbacks runs or the listener is null.
   */
  @Override public void handleWeakMessage(Message message) {
    if (message.what == messageWhat && listener != null) {

      int audioDuration = (int) message.obj;
      int updateDuration = (int) (audioDuration - (AudioPlayer.getInstance().getPosition() / 1000));
      listener.onUpdate(updateDuration <= 0 ? 1 : updateDuration);

      Message nextMessage = handler.obtainMessage(this.messageWhat, audioDuration);
      handler.sendMessageDelayed(nextMessage, 1000);
    }
  }

  private void clearCallbacks() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * The clearCallbacks below runs after adapter is nulled and removes everything still queued,
   * including the runnable stopAudio just posted.
   */
  public void release() {
    stopAudio(false, getPosition(), true);
    AudioPlayer.getInstance().release();
    adapter = null;
    position = 0;
    playing = false;
    clearCallbacks();
    if (instance != null) {
      instance.destory();
    }
  }

  public interface PlaybackListener {
    void onUpdate(int duration);
    void onComplete();
  }
}
