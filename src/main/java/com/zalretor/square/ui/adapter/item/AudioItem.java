/*
 * Binds one square post's audio clip to a VoiceView and plays it through a per-item PlayTracker.
 * The adapter's shared AudioGroupController is told by key whenever playback changes. On each
 * bind, setData reads the numeric state to decide whether to start, keep or stop playback, then
 * sizes the view by clip length and installs a click toggle. Playing sets the state to 2, and
 * stopPlayback and onDetach both return it to 0 and restore the clip's duration on the view.
 */
package com.zalretor.square.ui.adapter.item;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.view.VoiceView;
import com.zalretor.android.jarvis.R;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.adapter.controller.AudioGroupController;
import com.zalretor.square.ui.adapter.controller.PlayTracker;
import com.zalretor.square.ui.adapter.holder.BaseSquareHolder;
import com.zalretor.square.util.ContentTypeCodes;

import java.util.HashMap;
import java.util.Map;

public class AudioItem extends BaseSquareItem<BaseSquareHolder, ListBean> implements SquareItem {

  /**
   * Playback state: 2 while playing, 0 after stop or detach, and 5 makes the next setData call
   * startPlayback; any other value is handled like 0.
   */
  private int state = 0;

  private VoiceView voiceView;
  private ListBean listBean;
  private PlayTracker controller = new PlayTracker(this);

  public AudioItem(BaseSquareHolder holder) {
    super(holder);
  }

  public void bindViews(View view) {
    voiceView = view.findViewById(R.id.voice_view);
  }

  @Override
  public void setData(final ListBean data) {
    // The bean is stored before the validity check, so getUniqueKey and the log params use it even
    // when the view ends up hidden. super.setData is not called, so the base getData is not
    // updated here.
    this.listBean = data;
    // The view is hidden first, so a post without content, audio or a non-empty file URL returns
    // with it GONE and no new click handler.
    voiceView.setVisibility(View.GONE);
    if (data.getContent() == null || data.getContent().getAudio() == null || TextUtils.isEmpty(
        data.getContent().getAudio().getFile_url())) {
      return;
    }
    voiceView.setVisibility(View.VISIBLE);
    // A state of 5 starts playback on bind, and a state of 2 only refreshes the shown duration
    // from the tracker. Anything else goes through stopPlayback, which also resets the state to 0
    // and notifies the controller.
    if (isResumePending()) {
      startPlayback();
    } else if (isPlaying()) {
      setDuration(controller.getDuration());
    } else {
      stopPlayback();
    }
    updateWidth(data.getContent().getAudio().getDuration(), voiceView);
    voiceView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getController() != null) {
          try {
            // Reporting is wrapped so that a failure while building stats cannot block the
            // playback toggle below.
            LogReporter.getInstance().reportEvent("square_audio_clk", holder.adapter.getTabName(),
                holder.adapter.buildStatParams(data));
          } catch (Exception e) {
            e.printStackTrace();
          }
          // A pending or playing row stops and notifies the controller by key. An idle row first
          // tells a SquareItemListener holder, then asks the controller to play this key as a user
          // action.
          if (isResumePending() || isPlaying()) {
            stopPlayback();
            getController().notifyPlayChanged(getUniqueKey());
          } else {
            if (holder instanceof SquareItemListener) {
              ((SquareItemListener) holder).onPlayStart(AudioItem.this);
            }
            getController().playByUser(getUniqueKey(), true);
          }
        }
      }
    });
  }

  private boolean isResumePending() {
    return getState() == 5;
  }

  private boolean isPlaying() {
    return getState() == 2;
  }

  private void updateWidth(long duration, View voiceView) {
    int minWidth = 116;
    int durationScale = 75;
    // Width grows linearly with duration/60: a 116 dp base plus 75 dp per unit. For duration 30,
    // scale is 30000/60000 = 0.5 and the width is 0.5 × 75 + 116 = 153.5 dp before conversion to
    // pixels; 0 gives 116 dp, and there is no upper limit.
    float scale = duration * 1000L / (60 * 1000.0F);
    float needWidth = scale * durationScale + minWidth;
    int width = (int) BaseSquareHolder.dpToPx(voiceView.getResources(), needWidth);
    ViewGroup.LayoutParams voiceViewLayoutParams = voiceView.getLayoutParams();
    voiceViewLayoutParams.width = width;
    voiceView.setLayoutParams(voiceViewLayoutParams);
  }

  @Override
  public int getState() {
    return state;
  }

  @Override
  public void setState(int state) {
    this.state = state;
  }

  @Override
  public String getUniqueKey() {
    // ListBean--UniqueKey
    return listBean.getUnique_key();
  }

  @Override
  public void setDuration(int duration) {
    voiceView.setDuration(duration);
  }

  @Override
  public Map<String, Object> getLogParams() {
    Map<String, Object> params = new HashMap<>();
    // If any getter throws, the keys already put stay and the partly filled map is still returned.
    try {
      // ListBean--Id
      // ListBean--Uid
      // ListBean--MsgId
      params.put("post_type", ContentTypeCodes.buildContentCode(listBean));
      params.put("post_id", listBean.getId());
      params.put("audio_author_id", listBean.getUid());
      params.put("au_message_id", listBean.getMsg_id());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return params;
  }

  @Override
  public void stopPlayback() {
    // The tracker stops first, then onDetach resets the state, the view and the shown duration and
    // notifies the controller.
    controller.stop();
    onDetach();
  }

  public void startPlayback() {
    // getContent() must be non-null. The state becomes 2 and the view animates even when the bean
    // has no audio; only the tracker call and the play event depend on it.
    state = 2;
    // ListBean--Content--Audio--FileUrl
    // ListBean--Content--Audio--Duration
    if (listBean.getContent().getAudio() != null) {
      controller.play(listBean.getContent().getAudio().getFile_url(),
          listBean.getContent().getAudio().getDuration());
      try {
        LogReporter.getInstance().reportEvent("square_audio_play", holder.adapter.getTabName(),
            holder.adapter.buildStatParams(listBean));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    voiceView.play();
  }

  @Override
  public void onDetach() {
    state = 0;
    // Pausing and restoring the clip's full duration leaves the view as it is for an unplayed
    // clip.
    voiceView.pause();
    if (listBean != null && listBean.getContent() != null && listBean.getContent().getAudio()
        != null) {
      setDuration(listBean.getContent().getAudio().getDuration());
    }
    getController().notifyPlayChanged(getUniqueKey());
  }

  @Override
  public void onAttach() {

  }

  @Override
  public View getVoiceView() {
    return voiceView;
  }

  @Override
  public SquareItemListener getHolder() {
    return (SquareItemListener) holder;
  }

  @Override
  public AudioGroupController getController() {
    // Returns null while the holder has no adapter, in which case the click handler does nothing.
    if (holder.adapter != null) {
      return holder.adapter.getAudioController();
    }
    return null;
  }
}
