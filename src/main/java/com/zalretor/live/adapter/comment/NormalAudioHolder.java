/*
 * Binds a voice-comment row in the live comment list and drives its playback through the shared
 * CommentVoicePlayer. Binding formats the sender name and duration, then picks an idle, playing or
 * ended view state from the comment's audio status. A tap starts or stops playback by list
 * position. The playing state attaches a listener that updates the view only while the player's
 * position equals the position tagged on the view. Whether the top activity is the stream-push
 * screen, read once per holder, selects a delayed playback path or an immediate one that also
 * loads the audio for pushing.
 */
package com.zalretor.live.adapter.comment;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.live.voice.player.AudioPlayer;
import com.zalretor.live.voice.comment.CommentVoicePlayer;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.network.entity.live_msg.LiveMsgType;
import com.zalretor.live.utils.ClickListener;
import com.zalretor.live.utils.CommonUtils;
import com.zalretor.live.utils.TextSpanBuilder;
import com.zalretor.live.widget.user.AudienceCardManager;
import com.zalretor.record.util.FastClickChecker;
import com.zalretor.live.log.RoomLog;

@LiveMsgType("live_voice_danmu")
public class NormalAudioHolder extends CommentBaseHolder implements WeakHandler.WeakMessageListener {

	/**
	 * Posts the 65 ms delayed start of playback in the non-push path of initPlayStatus.
	 */
	private WeakHandler handler = new WeakHandler(this);
	/**
	 * Fixed at construction: true when the top activity name contains the stream-push screen name.
	 * It picks the playAudio flag and branch in initPlayStatus and is passed to every stopAudio
	 * call.
	 */
	private boolean isStreamPush;

	public NormalAudioHolder(View itemView, boolean backPressed) {
		super(itemView, backPressed);
		isStreamPush = CommonUtils.getTopActivityName().contains("LiveStreamPushActivity");
	}

	public NormalAudioHolder(View itemView) {
		this(itemView, true);
	}

	@Override
	public void onBindViewHolder(@NonNull final CommentBaseHolder holder, final int position, final Comment comment) {
		// Records the adapter position on the comment; it is the same index this bind passes to
		// CommentVoicePlayer.
		comment.setPosition(position);
		String name = comment.getName();
		if (name == null) {
			name = "";
		}

		// Names over 10 characters keep their first 10 plus "...". A 12-character name becomes 13
		// characters, and that shortened length feeds the tag span range below.
		if (!TextUtils.isEmpty(name) && name.length() > 10) {
			name = name.substring(0, 10) + "...";
		}

		String level = comment.getLevel() + "";
		holder.tvComment.setTextColor(AppManger.getInstance().getApp().getResources().getColor(R.color.live_author_yellow));
		// The tagged range runs from 0 to name length plus level length. For example, a
		// 13-character name at level 25 gives 0 to 15, which leaves the full-width colon outside
		// it. Tapping it opens the sender's detail.
		TextSpanBuilder.buildTagText(comment.getUid(), 0, level, holder.tvComment, name + "：", 0, name.length() + level.length(), AppManger.getInstance().getApp().getResources().getColor(R.color.live_author_yellow), "", new ClickListener() {
			@Override
			public void click() {
				enterDetailFragment(comment);
			}
		});
		TextView tvDuration = holder.audioRoot.findViewById(R.id.tv_comment_time);
		// Set before the status switch so that idle rows show the full length. The playing state
		// overwrites it with progress, and the ended state resets it.
		tvDuration.setText(AppManger.getInstance().getApp().getResources().getString(R.string.live_second_str, comment.getDuration()));

		// Status 0 is idle, 1 is playing, and 2 and 3 both render as ended. Any other value
		// matches no case, so the recycled views keep their previous state.
		switch (comment.getAudioStatus()) {
			case 0: {
				initAudioStatus(holder);
				break;
			}
			case 1: {
				initPlayStatus(comment, comment.getAudioUrl(), holder, position);
				break;
			}
			case 2:
			case 3: {
				initEndStatus(comment.getDuration(), holder);
				break;
			}
		}

		holder.audioRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastClickChecker.isFastClick())
					return;
				// While AudioPlayer reports its current item as cached, a toast is shown and no
				// voice comment starts.
				if (AudioPlayer.getInstance().isCurrentCached()) {
					Toaster.show(holder.audioRoot.getContext(), "请告白结束后收听");
					return;
				}

				// Any status other than 1 counts as not playing. Another position holding the
				// player is stopped first, then this position starts, and a play event is logged
				// as paid for the paid voice type and as normal otherwise. A row with status 1 is
				// stopped instead.
				if (comment.getAudioStatus() != 1) {
					if (CommentVoicePlayer.getInstance().getPosition() != position)
						CommentVoicePlayer.getInstance().stopAudio(isStreamPush, CommentVoicePlayer.getInstance().getPosition(), true);

					//播放
					CommentVoicePlayer.getInstance().startAudioAt(position);
					RoomLog.eventWithExtra("stream_audio_play", "live_voice_danmu_payed".equals(comment.getType()) ? "paid" : "normal", roomUtils.getRoomId(), roomUtils.getAuthorId(), roomUtils.getImpressionId(), "price", null);
				} else {
					//停止播放
					CommentVoicePlayer.getInstance().stopAudio(isStreamPush, position, true);
				}
				return;
			}
		});
	}

	/**
	 * Idle state: only the normal icon shows, at full opacity. The Lottie animation is cancelled
	 * because a recycled view may still be running it.
	 */
	private void initAudioStatus(@NonNull CommentBaseHolder holder) {
		holder.audioRoot.setVisibility(View.VISIBLE);
		holder.audioRoot.findViewById(R.id.iv_comment_play_normal).setVisibility(View.VISIBLE);
		holder.audioRoot.findViewById(R.id.iv_comment_play_pause).setVisibility(View.GONE);
		holder.audioRoot.findViewById(R.id.iv_comment_play_play).setVisibility(View.GONE);
		holder.audioRoot.findViewById(R.id.iv_comment_play_over).setVisibility(View.GONE);
		holder.audioRoot.setAlpha(1.0f);
		LottieAnimationView sw = holder.audioRoot.findViewById(R.id.sw_comment);
		sw.cancelAnimation();
	}

	/**
	 * Playing state. Tagging the view with its position lets late callbacks check whether the view
	 * still shows this row. Each listener starts the Lottie animation at most once, guarded by
	 * animationStarted.
	 */
	private void initPlayStatus(final Comment comment, final String fileUrl, @NonNull final CommentBaseHolder holder, final int position) {
		holder.audioRoot.setVisibility(View.VISIBLE);
		holder.audioRoot.findViewById(R.id.iv_comment_play_normal).setVisibility(View.GONE);
		holder.audioRoot.findViewById(R.id.iv_comment_play_pause).setVisibility(View.GONE);
		holder.audioRoot.findViewById(R.id.iv_comment_play_over).setVisibility(View.GONE);
		holder.audioRoot.findViewById(R.id.iv_comment_play_play).setVisibility(View.VISIBLE);
		holder.audioRoot.setAlpha(1.0f);
		holder.audioRoot.setTag(position);

		final TextView durationView = holder.audioRoot.findViewById(R.id.tv_comment_time);

		// Outside the push screen, playback starts 65 ms later through the handler. On the push
		// screen it starts at once with the push flag set.
		if (!isStreamPush) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CommentVoicePlayer.getInstance().playAudio(false, comment.getType(), position, comment.getDuration(), fileUrl, comment.getMd5(), new CommentVoicePlayer.PlaybackListener() {
						boolean animationStarted = false;

						@Override
						public void onUpdate(int duration) {
							// Negative durations are ignored, and updates are dropped once the
							// player's position differs from the tag.
							if (duration >= 0 && holder.audioRoot.getTag() != null && CommentVoicePlayer.getInstance().getPosition() == (int) holder.audioRoot.getTag()) {
								durationView.setText(AppManger.getInstance().getApp().getResources().getString(R.string.live_second_str, duration));
								if (!animationStarted) {
									LottieAnimationView sw = holder.audioRoot.findViewById(R.id.sw_comment);
									sw.playAnimation();
									animationStarted = true;
								}
							}
						}

						@Override
						public void onComplete() {
							// The comment is marked ended even when its view now shows another
							// row, so a later bind renders it as ended.
							comment.setAudioStatus(3);
							if (holder.audioRoot.getTag() != null && CommentVoicePlayer.getInstance().getPosition() == (int) holder.audioRoot.getTag()) {
								initEndStatus(comment.getDuration(), holder);
							}
						}
					});
				}
			}, 65);
		} else {
			final String audioUrl = comment.getAudioUrl();
			CommentVoicePlayer.getInstance().playAudio(true, comment.getType(), position, comment.getDuration(), audioUrl, comment.getMd5(), new CommentVoicePlayer.PlaybackListener() {
				boolean animationStarted = false;

				@Override
				public void onUpdate(int duration) {
					if (durationView != null && holder.audioRoot.getTag() != null && CommentVoicePlayer.getInstance().getPosition() == (int) holder.audioRoot.getTag()) {
						durationView.setText(AppManger.getInstance().getApp().getResources().getString(R.string.live_second_str, duration));
						if (!animationStarted) {
							LottieAnimationView sw = holder.audioRoot.findViewById(R.id.sw_comment);
							sw.playAnimation();
							animationStarted = true;
						}
					}
				}

				@Override
				public void onComplete() {
					comment.setAudioStatus(3);
					if (holder.audioRoot.getTag() != null && CommentVoicePlayer.getInstance().getPosition() == (int) holder.audioRoot.getTag()) {
						initEndStatus(comment.getDuration(), holder);
					}
				}
			});

			// The same audio is also loaded for pushing into the stream, with an .amr URL
			// requested as .mp3; for example, "v/a.amr" becomes "v/a.mp3". The download callbacks
			// do nothing.
			final String url = audioUrl.endsWith(".amr") ? audioUrl.replace(".amr", ".mp3") : audioUrl;
			AudienceCardManager.getInstance().loadAndPushStream(url, comment.getMd5(), new IDownloadStatus() {
				@Override
				public void progress(long progress) {
				}

				@Override
				public void error() {
				}

				@Override
				public void success() {
				}
			});

		}
	}

	/**
	 * Ended state: only the over icon shows, at half opacity. The text returns to the full
	 * duration, the animation stops, and AudioPlayer is paused if it is still playing.
	 */
	private void initEndStatus(int duration, @NonNull CommentBaseHolder holder) {
		holder.audioRoot.setVisibility(View.VISIBLE);
		holder.audioRoot.findViewById(R.id.iv_comment_play_normal).setVisibility(View.GONE);
		holder.audioRoot.findViewById(R.id.iv_comment_play_pause).setVisibility(View.GONE);
		holder.audioRoot.findViewById(R.id.iv_comment_play_play).setVisibility(View.GONE);
		holder.audioRoot.findViewById(R.id.iv_comment_play_over).setVisibility(View.VISIBLE);
		holder.audioRoot.setAlpha(0.5f);

		TextView tvDuration = holder.audioRoot.findViewById(R.id.tv_comment_time);
		tvDuration.setText(AppManger.getInstance().getApp().getResources().getString(R.string.live_second_str, duration));
		LottieAnimationView sw = holder.audioRoot.findViewById(R.id.sw_comment);
		sw.cancelAnimation();

		if (AudioPlayer.getInstance().isPlaying()) {
			AudioPlayer.getInstance().pause();
		}
	}

	@Override
	public void handleWeakMessage(Message msg) {

	}

	/**
	 * Callbacks handed to AudienceCardManager.loadAndPushStream for download progress, failure and
	 * success.
	 */
	public interface IDownloadStatus {
		void progress(long progress);

		void error();

		void success();
	}
}
