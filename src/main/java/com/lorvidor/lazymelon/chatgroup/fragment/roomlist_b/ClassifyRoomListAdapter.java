package com.lorvidor.lazymelon.chatgroup.fragment.roomlist_b;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.chatgroup.adapter.BaseClassifyRoomHolder;
import com.lorvidor.lazymelon.chatgroup.adapter.ClassifyActivityHolder;
import com.lorvidor.lazymelon.chatgroup.adapter.ClassifyChatHolder;
import com.lorvidor.lazymelon.chatgroup.adapter.ClassifyVoiceHolder;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.player.AudioPlayerListener;
import com.zalretor.android.jarvis.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of one list tab: group cards (type 1), voice rooms (type 2) and activities (type 3).
 * One group's topic audio plays at a time; audio stopped by leaving the page can be resumed.
 */
public class ClassifyRoomListAdapter extends RecyclerView.Adapter<BaseClassifyRoomHolder<RoomInfo.GroupListBean>> {

  public interface OnItemClickListener {
    void onItemClick(RoomInfo.GroupListBean item, int position);
  }

  private final List<RoomInfo.GroupListBean> items = new ArrayList<>();
  private OnItemClickListener onItemClickListener;
  private ChatGroup.GroupInfosBean playing;
  private int playingPosition = -1;
  private ChatGroup.GroupInfosBean paused;
  private int pausedPosition = -1;

  public void setOnItemClickListener(OnItemClickListener listener) {
    onItemClickListener = listener;
  }

  public void setData(List<RoomInfo.GroupListBean> data) {
    stopVoice("refresh");
    paused = null;
    items.clear();
    if (data != null) {
      items.addAll(data);
    }
    notifyDataSetChanged();
  }

  public void removeGroup(String groupId) {
    for (int i = items.size() - 1; i >= 0; i--) {
      ChatGroup.GroupInfosBean info = items.get(i).getItem_info();
      if (info != null && groupId != null && groupId.equals(info.getGroup_id())) {
        if (info == playing) {
          stopVoice("removed");
        } else if (i < playingPosition) {
          playingPosition--;
        }
        if (info == paused) {
          paused = null;
        } else if (i < pausedPosition) {
          pausedPosition--;
        }
        items.remove(i);
        notifyItemRemoved(i);
      }
    }
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getItem_type();
  }

  @Override
  public BaseClassifyRoomHolder<RoomInfo.GroupListBean> onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_classify_room, parent, false);
    if (viewType == 2) {
      return new ClassifyVoiceHolder(view);
    }
    if (viewType == 3) {
      return new ClassifyActivityHolder(view);
    }
    return new ClassifyChatHolder(view, this);
  }

  @Override
  public void onBindViewHolder(final BaseClassifyRoomHolder<RoomInfo.GroupListBean> holder, final int position) {
    final RoomInfo.GroupListBean item = items.get(position);
    holder.bindData(item, position);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onItemClickListener != null) {
          onItemClickListener.onItemClick(item, holder.getAdapterPosition());
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Plays the group's topic audio, stopping any other first; its card shows playing (status 2)
   * until the audio ends.
   */
  public void play(final ChatGroup.GroupInfosBean info, String from, int position) {
    if (playing != null && playing != info) {
      stopVoice("click_other_card");
    }
    playing = info;
    playingPosition = position;
    paused = null;
    info.getTopic().setAudioStatus(2);
    AudioPlayer.getInstance().play(info.getTopic().getAudio(), new AudioPlayerListener() {
      @Override public void onBuffer() { }
      @Override public void onPlay() { }
      @Override public void onComplete() { finished(info); }
      @Override public void onVideoSizeChanged(int width, int height) { }
      @Override public void onRelease() { }
      @Override public void onDuration(int sec) { }
      @Override public void onSeekComplete(long pos) { }
      @Override public boolean onError() { finished(info); return false; }
    });
  }

  private void finished(ChatGroup.GroupInfosBean info) {
    info.getTopic().setAudioStatus(0);
    if (info == playing) {
      int position = playingPosition;
      playing = null;
      playingPosition = -1;
      if (position >= 0 && position < items.size()) {
        notifyItemChanged(position);
      }
    }
  }

  /**
   * Stops the playing audio. Stopped by leaving the page ("page_hide"), it is kept for
   * resumeVoice.
   */
  public void stopVoice(String from) {
    if (playing == null) {
      return;
    }
    ChatGroup.GroupInfosBean info = playing;
    int position = playingPosition;
    AudioPlayer.getInstance().stop();
    finished(info);
    if ("page_hide".equals(from)) {
      paused = info;
      pausedPosition = position;
    }
  }

  public void resumeVoice() {
    if (paused != null && items.size() > pausedPosition) {
      play(paused, "resume", pausedPosition);
      notifyItemChanged(pausedPosition);
    }
  }
}
