/*
 * Binds a group-chat post: admin avatar, topic text, flower count, a tag with an optional
 * two-color gradient, and a VoiceStatusView. The view plays the topic's audio through a per-item
 * PlayTracker. Playback uses the same numeric state as AudioItem: 5 starts playback on bind, 2
 * marks playing and 0 marks stopped. Tapping the avatar toggles playback through the adapter's
 * AudioGroupController, and tapping the content notifies a ListActionListener and reports a click
 * event. The holder must implement SquareItemListener for attach and detach.
 */
package com.zalretor.square.ui.adapter.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvidor.lazymelon.commonlib.ContextUtil;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.view.VoiceStatusView;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader;
import com.zalretor.square.callback.ListActionListener;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.adapter.controller.AudioGroupController;
import com.zalretor.square.ui.adapter.controller.PlayTracker;
import com.zalretor.square.ui.adapter.holder.BaseSquareHolder;
import com.zalretor.square.util.ContentTypeCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc : 群聊item
 */

public class GroupChatItem extends BaseSquareItem<BaseSquareHolder, ListBean> implements
    SquareItem {

  /**
   * 0 after stop or detach and 2 while playing; 5 makes setData start playback, and other values
   * are stopped like 0.
   */
  private int state = 0;
  private Context context;
  private ListBean listBean;
  private PlayTracker controller = new PlayTracker(this);

  private RoundedImageView avatarView;
  private VoiceStatusView voiceView;
  private TextView topicText;
  private LinearLayout tagLayout;
  private ImageView tagIcon;
  private TextView tagText;
  private TextView flowerCount;
  private RelativeLayout contentLayout;
  private ListActionListener clickListener;

  public GroupChatItem(BaseSquareHolder holder) {
    super(holder);
  }

  public void bindViews(View view) {
    // The context is kept for image loading, string formatting and event reporting.
    context = view.getContext();
    avatarView = view.findViewById(R.id.iv_header);
    voiceView = view.findViewById(R.id.vs_voice);
    topicText = view.findViewById(R.id.tv_square_group_content);
    tagLayout = view.findViewById(R.id.ll_group_tag);
    tagIcon = view.findViewById(R.id.iv_group_tag_icon);
    tagText = view.findViewById(R.id.tv_group_tag);
    flowerCount = view.findViewById(R.id.tv_group_flower);
    contentLayout = view.findViewById(R.id.rl_group_content);
  }

  @Override
  public void setData(final ListBean data) {
    this.listBean = data;
    // With no content, nothing is rebound and the playback state is untouched; only the click
    // handlers below are replaced.
    if (data.getContent() != null) {
      // The avatar and the topic need both group_chat and its topic.
      if (data.getContent().getGroup_chat() != null && data.getContent().getGroup_chat().getTopic()
          != null) {

        // ListBean--Content--GroupChat--GroupAdminIcon
        // ListBean--Content--GroupChat--Topic--Text
        if (ContextUtil.isContextAlive(context)) {
          ImageLoader.with(context).load(data.getContent().getGroup_chat().getGroup_admin_icon())
              .placeholder(R.drawable.square_icon_placeholder).into(avatarView);
        }

        topicText.setText(data.getContent().getGroup_chat().getTopic().getText());
      }

      if (data.getContent().getGroup_chat() != null) {
        // ListBean--Content--GroupChat--GroupFlower
        flowerCount.setText(context.getString(R.string.square_group_flower_num,
            data.getContent().getGroup_chat().getGroup_flower()));
      }

      // The tag icon and tag text are set only when group_chat is present.
      if (data.getContent().getGroup_chat() != null) {
        if (ContextUtil.isContextAlive(context)) {
          // ListBean--Content--GroupChat--TagIcon
          ImageLoader.with(context).load(data.getContent().getGroup_chat().getTag_icon())
              .placeholder(R.drawable.square_chatroom_icon_chat_small).into(tagIcon);
        }

        // ListBean--Content--GroupChat--TagText
        tagText.setText(data.getContent().getGroup_chat().getTag_text());
      }

      try {
        // Any Glide request on the tag layout is cleared and its background removed first, so a
        // recycled row does not keep the previous post's gradient. A missing group_chat or an
        // unparsable color throws here, is caught, and leaves no background.
        Glide.with(tagLayout).clear(tagLayout);
        tagLayout.setBackground(null);

        // ListBean--Content--GroupChat--TagStartColor
        // ListBean--Content--GroupChat--TagEndColor
        String topicBgStartColor = data.getContent().getGroup_chat().getTag_start_color();
        String topicBgEndColor = data.getContent().getGroup_chat().getTag_end_color();
        // Both colors must be non-empty. Two valid color strings give a left-to-right gradient
        // with 4 dp rounded corners, and a single color gives no background.
        if (!TextUtils.isEmpty(topicBgStartColor) && !TextUtils.isEmpty(topicBgEndColor)) {
          int startColor = Color.parseColor(topicBgStartColor);
          int endColor = Color.parseColor(topicBgEndColor);

          GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
              new int[]{
                  startColor,
                  endColor
              });
          gd.setCornerRadius(DensityUtil.dp2px(context, 4.0F));
          tagLayout.setBackground(gd);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The horn animation and idle drawables are reapplied on every bind.
      voiceView.setAnimRight(R.drawable.anim_primary_horn);
      voiceView.setRightIdle(R.drawable.primary_horn_left);

      // Any state other than 5, including 2, goes through stopPlayback, which releases the tracker
      // and resets the state to 0.
      if (isResumePending()) {
        startPlayback();
      } else {
        stopPlayback();
      }
    }

    // These handlers are set outside the content check, so every bind replaces those of the
    // previous post.
    avatarView.setOnClickListener(this::onAvatarClick);
    contentLayout.setOnClickListener(view -> onGroupClick(data, view));
  }

  private void onAvatarClick(View view) {
    togglePlayback();
  }

  private void onGroupClick(ListBean data, View view) {
    // The listener is told first; the log event is built and reported afterwards whether or not a
    // listener is set.
    if (clickListener != null) {
      clickListener.onGroupChatClick(holder.getItemPosition());
    }

    // log
    Map<String, Object> params = new HashMap<>();
    // A getter that throws leaves the keys put before it, and the partial map is still reported.
    try {
      // ListBean--Id
      // ListBean--Content--GroupChat--GroupId
      // ListBean--ImpressionId
      // ListBean--User--Sex
      params.put("post_type", ContentTypeCodes.buildContentCode(data));
      params.put("post_id", data.getId());
      params.put("group_id", data.getContent().getGroup_chat().getGroup_id());
      params.put("square_impression_id", data.getImpression_id());
      params.put("c_gender", data.getUser().getSex());
    } catch (Exception e) {
      e.printStackTrace();
    }
    LogReporter.getInstance().reportEvent(context, "group_chat_clk", "square_page", params);
  }

  public void setOnSquareClickListener(ListActionListener listener) {
    clickListener = listener;
  }

  @Override
  public String getUniqueKey() {
    return listBean.getUnique_key();
  }

  @Override
  public View getVoiceView() {
    return voiceView;
  }

  public void startPlayback() {
    state = 2;
    // Requires content, group_chat and topic to be non-null.
    controller.play(
        listBean.getContent().getGroup_chat().getTopic().getAudio());
    try {
      LogReporter.getInstance().reportEvent("square_audio_play", holder.adapter.getTabName(),
          holder.adapter.buildStatParams(listBean));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The horn animation starts even if reporting failed, since that failure is caught above.
    voiceView.startAnimation(false);
    voiceView.setBackgroundResource(R.drawable.primary_horn_bg);
  }

  @Override
  public void stopPlayback() {
    // The tracker is released before the view and the state are reset.
    controller.release(false);
    markStopped();
  }

  private void markStopped() {
    state = 0;
    voiceView.stopAnimation(false);
    voiceView.setBackgroundResource(R.drawable.primary_horn_bg);
  }

  @Override
  public void onDetach() {
    // Detaching resets the view and the state without releasing the tracker, then tells the holder
    // and the controller.
    markStopped();
    ((SquareItemListener) holder).onItemDetach(this);
    getController().notifyPlayChanged(getUniqueKey());
  }

  @Override
  public void onAttach() {
    ((SquareItemListener) holder).onItemAttach(this);
  }

  @Override
  public void setDuration(int duration) {

  }

  @Override
  public AudioGroupController getController() {
    if (holder.adapter != null) {
      return holder.adapter.getAudioController();
    }
    return null;
  }

  @Override
  public SquareItemListener getHolder() {
    return (SquareItemListener) holder;
  }

  @Override
  public Map<String, Object> getLogParams() {
    // Returns null rather than a map, so callers must allow for null.
    return null;
  }

  // Toggles playback: starts when idle, otherwise stops.
  private void togglePlayback() {
    // Taps are ignored while the holder has no adapter.
    if (getController() == null) {
      return;
    }
    if (!isResumePending() && !isPlaying()) {
      // Starting tells a SquareItemListener holder first, then asks the controller to play this
      // key; stopping releases the tracker and notifies the controller by key.
      if (holder instanceof SquareItemListener) {
        ((SquareItemListener) holder).onPlayStart(this);
      }
      getController().play(getUniqueKey());
    } else {
      stopPlayback();
      getController().notifyPlayChanged(getUniqueKey());
    }
  }

  private boolean isResumePending() {
    return getState() == 5;
  }

  private boolean isPlaying() {
    return getState() == 2;
  }

  @Override
  public int getState() {
    return state;
  }

  @Override
  public void setState(int state) {
    this.state = state;
  }
}
