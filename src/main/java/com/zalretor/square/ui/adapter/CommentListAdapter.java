/*
 * Shows a post's comments in a list, with a voice or text holder for each comment type, and plays
 * comment audio through the shared AudioPlayer singleton. playComment marks the given comment,
 * releases the player and starts playback. Its listener then updates the comment's remaining time,
 * and on completion or error it goes through stopAudio. playingIndex and playCompleted are shared
 * by these paths: playingIndex is a data index, with the header count added before each row
 * refresh, and add and delete keep it aligned. Each start and stop sends an analytics event tagged
 * with the post.
 */
package com.zalretor.square.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.adapter.BaseViewHolder;
import com.lorvidor.lazymelon.adapter.RecyclerArrayAdapter;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.player.AudioPlayerListener;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.square.network.entity.CommentResp.CommentBean;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.PostDetailActivity;
import com.zalretor.square.ui.adapter.holder.TextCommentHolder;
import com.zalretor.square.ui.adapter.holder.VoiceCommentHolder;
import com.zalretor.square.util.ContentTypeCodes;

import java.util.HashMap;
import java.util.Map;

public class CommentListAdapter extends RecyclerArrayAdapter<CommentBean> {
    /**
     * 当前播放音频的位置
     */
    private int playingIndex = 0;
    /**
     * Used to build holders and show the error toast. When it is a PostDetailActivity, that
     * screen's other media is stopped before playback.
     */
    private Context context = null;
    private ListBean postBean;
    //1 表示已播放完毕
    private int playCompleted = 0;
    /**
     * Copied from the post in the constructor and exposed publicly; this class only writes it.
     */
    public long authorUid;

    public CommentListAdapter(Context context, ListBean postbean) {
        super(context);
        this.context = context;
        this.postBean = postbean;

        authorUid = postBean.getUid();
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Comment type 4 gets the voice holder; every other value, including unknown ones, falls
        // back to the text holder.
        if (viewType == 4) {
            return new VoiceCommentHolder(parent, context, this);
        } else {
            return new TextCommentHolder(parent, context, this);
        }
    }

    @Override
    public int getViewType(int position) {
        // The comment's own type is used as the view type, so it must match the value
        // OnCreateViewHolder checks.
        return ((CommentBean) getItem(position)).getComment_type();
    }

    /**
     * 暂停当前播放的音频
     */
    public void pauseFirstAudio() {
        // The bounds and null checks skip the status change when the list is empty or playingIndex
        // is past its end, but stopAudio still runs either way.
        if (items != null && !items.isEmpty() && items.size() > playingIndex && items.get(playingIndex) != null && items.
                get(playingIndex).getAudio() != null) {
            items.get(playingIndex).getAudio().setAudioStatus(3);

        }
        stopAudio();
    }

    public void stopAudio() {
        try {
            AudioPlayer.getInstance().stop();
            // The row refresh and the audio_over report happen only while playingIndex falls
            // inside the list. The report reads playCompleted, so it must run before the reset
            // below.
            if (items != null && !items.isEmpty() && items.size() > playingIndex) {
                notifyItemChanged(getHeaderCount() + playingIndex);
                reportAudioOver(items.get(playingIndex));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared last, so the next stop counts as a partial play unless onComplete sets it again.
        playCompleted = 0;
    }

    public void playComment(final CommentBean comment, final int index) {
        // Other media on the detail screen is stopped before the null check, so even a null
        // comment halts it.
        if (this.context instanceof PostDetailActivity) {
            ((PostDetailActivity) context).stopAllMedia();
        }
        if (comment == null) {
            return;
        }
        //刷新前次播放的音频子控件
        if (playingIndex < this.items.size() && this.items.get(playingIndex) != null && this.items.
                get(playingIndex).getAudio() != null) {
            // The previously playing comment is set back to status 1 and redrawn before
            // playingIndex moves to the new index.
            this.items.get(playingIndex).getAudio().setAudioStatus(1);
            notifyItemChanged(getHeaderCount() + playingIndex);
        }
        playingIndex = index;
        // The shared player is released before the new comment's status, row and report are set
        // up.
        AudioPlayer.getInstance().release();

        int duration = 0;
        String playUrl = null;
        try {
            comment.getAudio().setAudioStatus(2);
            playUrl = comment.getAudio().getFileUrl();
            duration = comment.getAudio().getDuration();

            // Remaining time starts at the full duration and onDuration overwrites it with the
            // player's values. reportAudioOver later treats duration minus this value as the time
            // played.
            comment.getAudio().setCurDuration(duration);
            notifyItemChanged(getHeaderCount() + index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh play starts as not completed, even if the previous clip finished.
        playCompleted = 0;
        reportAudioPlay(comment);
        AudioPlayer.getInstance().play(playUrl, duration, new AudioPlayerListener() {
            @Override
            public void onPlay() {
            }

            @Override
            public void onBuffer() {
            }

            @Override
            public void onComplete() {
                // Set before stopAudio so its audio_over report counts the clip as fully played.
                playCompleted = 1;
                try {
                    comment.getAudio().setAudioStatus(1);
                    // Remaining time is reset to the full length, so the row shows the whole
                    // duration again.
                    comment.getAudio().setCurDuration(comment.getAudio().getDuration());
                    stopAudio();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRelease() {
            }

            @Override
            public void onSeekComplete(long l) {

            }

            @Override
            public boolean onError() {
                try {
                    comment.getAudio().setAudioStatus(1);
                    comment.getAudio().setCurDuration(comment.getAudio().getDuration());
                    stopAudio();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toaster.show(context, "网络异常，请稍后重试");
                return false;
            }

            @Override
            public void onDuration(int duration) {
                // Callbacks for a comment no longer in the list (indexOf is -1) are dropped
                // instead of refreshing a wrong row.
                if (items.indexOf(comment) >= getCount() || items.indexOf(comment) < 0) {
                    return;
                }

                comment.getAudio().setCurDuration(duration);
                // Negative values from the player are clamped to 0.
                if (duration < 0) {
                    comment.getAudio().setCurDuration(0);
                }
                notifyItemChanged(getHeaderCount() + items.indexOf(comment));
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }
        });
    }

    @Override
    public void delete(CommentBean comment) {
        // Removing an item before the playing one shifts that item down by one, so playingIndex
        // follows it.
        if (items.indexOf(comment) < playingIndex) {
            playingIndex--;
        }
        // The shared player is stopped only when the removed comment carries status 2, the value
        // playComment sets on start.
        if (comment.getAudio() != null && comment.getAudio().getAudioStatus() == 2) {
            AudioPlayer.getInstance().stop();
        }
        super.delete(comment);
    }

    @Override
    public void add(CommentBean comment, int index) {
        // An insert at or before the playing item shifts it up by one, so the index follows it.
        if (index <= playingIndex) {
            playingIndex++;
        }
        super.add(comment, index);
    }

    /**
     * Any exception while filling params is logged, and audio_play is still sent with the entries
     * added so far.
     */
    private void reportAudioPlay(CommentBean comment) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("style", "clk");
            params.put("post_type", ContentTypeCodes.buildContentCode(postBean));
            params.put("post_id", postBean.getId());
            params.put("audio_author_id", comment.getUid());
            params.put("au_message_id", comment.getComment_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogReporter.getInstance().reportEvent("audio_play", "landpage", params);
    }

    private void reportAudioOver(CommentBean comment) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("style", "clk");
            params.put("post_type", ContentTypeCodes.buildContentCode(postBean));
            params.put("post_id", postBean.getId());
            params.put("audio_author_id", comment.getUid());
            params.put("au_message_id", comment.getComment_id());
            double playCount;
            int playTime;
            // A complete play reports the full duration and a count of 1.
            if (playCompleted == 1) {
                //播放完毕
                playTime = comment.getAudio().getDuration();
                playCount = playCompleted;
            } else {
                //播放了多少时长
                playTime = comment.getAudio().getDuration() - comment.getAudio().getCurDuration();
                // Partial example: duration 60 with 15 remaining gives playTime 45 and 45/60*100 =
                // 75, which is rounded and divided down to 0.75.
                playCount = (double) playTime / comment.getAudio().getDuration() * 100;
                playCount = Math.round(playCount) / 100.0;
            }
            // With duration 0 the division is 0.0/0 = NaN, Math.round(NaN) is 0, and playCount
            // becomes 0.0. That case and a stop with nothing played both return here without
            // sending audio_over.
            if (playCount <= 0 && playTime <= 0) {
                return;
            }
            params.put("play_cnts", playCount);
            params.put("duration", playTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception while building params also lands here, so the event can go out with only
        // the post fields.
        LogReporter.getInstance().reportEvent("audio_over", "landpage", params);
    }
}
