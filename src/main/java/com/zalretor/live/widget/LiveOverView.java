/*
 * Shows the summary of a finished live show: duration, popularity, anchor avatar and name, a
 * follow star, a blurred cover, and up to two recommended shows. requestLiveResult fetches the
 * result by room and show id and passes it to bindResult. bindResult fills the summary, then calls
 * bindShows, which sizes the two square slots and hands each one to bindShowItem. Follow taps and
 * recommended-room taps reach the host only through UserOptionCallback, so a host must call
 * setUserOptionCallback for them to have any effect outside this view.
 */
package com.zalretor.live.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.ContextUtil;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.view.GradientBackgroundBuilder;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;


import com.zalretor.live.log.StreamEventLog;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.LiveResultRequest;
import com.zalretor.live.network.entity.LiveResultResponse;
import com.zalretor.live.network.entity.RoomListResp.ShowsBean;
import com.zalretor.live.network.entity.user.UserActionRequest;
import com.zalretor.live.player.VideoPlayerManager;
import com.zalretor.live.utils.image.BlurTransformation;
import com.zalretor.live.utils.CommonUtils;
import com.zalretor.live.utils.LiveLoginHelper;
import com.zalretor.live.utils.TimeFormatter;
import com.zalretor.live.utils.UserActionReporter;
import com.zalretor.live.widget.user.star.StarView;
import com.zalretor.login.base.LoginKey;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

public class LiveOverView extends LinearLayout {

  private TextView durationText;
  private TextView hotText;
  private ImageView coverImage;
  private AuthorLayout authorLayout;
  private TextView anchorNameText;
  private StarView starView;

  private UserOptionCallback userOptionCallback;
  /**
   * Computed once, when the class loads, from the application context rather than the view's
   * context. It is 15dp and is used for the rounded corners of the tag backgrounds.
   */
  private static float cornerRadius = DensityUtil.dp2px(AppManger.getInstance().getApp(), 15.0F);
  /**
   * Used for the liveness checks before image loads and for the login flow, which casts it to
   * FragmentActivity.
   */
  private Context context;
  private View contentView;
  /**
   * Container for the recommendation row; it is hidden when the result has no shows.
   */
  private View recommendView;
  private View leftLayout;
  private View rightLayout;

  public LiveOverView(Context context) {
    this(context, null);
  }

  public LiveOverView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LiveOverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.initView(context);
  }

  private void initView(Context context) {

    this.context = context;

    // Inflating with this view as root attaches the layout's children here, so the findViewById
    // calls below find them; the returned view is this view itself.
    contentView = (View) LayoutInflater.from(getContext()).inflate(R.layout.live_over, this);

    durationText = findViewById(R.id.tv_live_duration);
    hotText = findViewById(R.id.tv_live_hot);
    coverImage = findViewById(R.id.iv_live_cover);
    anchorNameText = findViewById(R.id.tv_anchor_name);
    authorLayout = findViewById(R.id.v_head);
    starView = findViewById(R.id.star_view);
    recommendView = findViewById(R.id.recommend);

    leftLayout = findViewById(R.id.rl_live_left);
    rightLayout = findViewById(R.id.rl_live_right);

  }


  /**
   * Runs asynchronously and changes the view only on success. The request body is the JSON form of
   * a LiveResultRequest built from both ids.
   */
  public void requestLiveResult(long roomId, long showId) {

    Speedy.get().appendObservalApi(RoomApi.class)
        .getLiveResult(new Gson().toJson(new LiveResultRequest(roomId, showId)))
        .map(new Function< RealRsp<LiveResultResponse>, LiveResultResponse >() {
          @Override
          public LiveResultResponse apply(RealRsp<LiveResultResponse> rsp) throws Exception {
            // A null envelope or null data is turned into an error, so it reaches the error
            // consumer instead of bindResult.
            if (rsp == null || rsp.data == null) {
              throw new IllegalArgumentException("data error");
            }

            return rsp.data;
          }
        })
        .compose(SchedulerTransformer.< LiveResultResponse >create())
        .subscribe(new Consumer<LiveResultResponse>() {
          @Override
          public void accept(LiveResultResponse resultResponse) throws Exception {
            bindResult(resultResponse);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            // On failure the summary keeps its current content.
          }
        });
  }

  /**
   * Touches views directly, so it must run on the UI thread. Texts are always set; the avatar and
   * blurred cover load only while the context is alive, so a destroyed activity gets no image
   * requests.
   */
  public void bindResult(LiveResultResponse result) {
    durationText.setText(TimeFormatter.formatTime(result.getDuration()));
    hotText.setText(String.valueOf(result.getPopularity()));
    if (ContextUtil.isContextAlive(context)) {
      authorLayout.loadImage(context, result.getUser_icon(), R.drawable.live_default_avatar_unlogineds);
      com.zalretor.libs.glide.ImageLoader2.with(LiveOverView.this).asDrawable().placeholder(R.drawable.live_bg_default)
          .transform(new BlurTransformation(15))
          .load(result.getCover_image_url())
          .into(coverImage);
    }
    anchorNameText.setText(result.getNick_name());
    starView.bindStatus(result.getIs_follow(), null, new StarView.StarClickListener() {
      @Override
      public void click(StarView starView, int currentStatus) {
        // When the user is not logged in, the follow change waits until login succeeds. This path
        // requires the view's context to be a FragmentActivity.
        if (!UserInfoManager.isLogin(context)) {
          LiveLoginHelper.checkLogin((FragmentActivity)context, new LoginKey(){
            @Override
            public void onLoginSuccess() {
              super.onLoginSuccess();
              // Status 0 or 2 means this tap follows; any other status unfollows. For example, a
              // tap at status 2 passes true to both changeStatus and the host callback.
              boolean isFollow = currentStatus == 0
                  || currentStatus == 2;
              starView.changeStatus(isFollow, starView.getCurrentStatus());
              notifyFollowChanged(result.getUid(), isFollow);
            }
          });
          return;
        }
        boolean isFollow = currentStatus == 0
            || currentStatus == 2;
        starView.changeStatus(isFollow, starView.getCurrentStatus());
        notifyFollowChanged(result.getUid(), isFollow);
        // Only follows are reported to UserActionReporter; an unfollow only updates the star and
        // notifies the host.
        if(isFollow) {
          UserActionReporter.send(UserActionRequest.ActionType.follow_anchor, result.getUid());
        }
      }
    });

    bindShows(result);
  }

  /**
   * Fills at most two slots, from the first two shows; any later shows are ignored.
   */
  private void bindShows(LiveResultResponse response) {
    if (response.getShows() == null || response.getShows().size() == 0) {
      recommendView.setVisibility(GONE);
      return;
    }
    recommendView.setVisibility(View.VISIBLE);

    // The two square items share the screen width minus 14dp. For example, a 1080px screen at
    // density 3 gives (1080 - 42) / 2 = 519px per side.
    int itemWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 14.0F)) / 2;
    int itemHeight = itemWidth;

    final LayoutParams layoutParams = new LayoutParams(itemWidth, itemHeight);
    rightLayout.setLayoutParams(new LayoutParams(itemWidth, itemHeight));
    // Only the left item gets the 4dp right margin, which forms the gap between the two items.
    layoutParams.rightMargin = DensityUtil.dp2px(context, 4.0F);
    leftLayout.setLayoutParams(layoutParams);

    final ShowsBean showsLeftBean = response.getShows().get(0);
    bindShowItem(showsLeftBean, leftLayout, R.id.lv_live_left, R.id.iv_live_hall_item_left, R.id.tv_description_left,
        R.id.v_live_tag_left, R.id.tv_user_num_left, R.id.tv_location_left, 1);
    // The exposure event is logged only when the show has an anchor, with position 1 for the left
    // slot and 2 for the right.
    if (showsLeftBean.getAnchor() != null) {
      StreamEventLog.showEndRecommend(showsLeftBean.getRoom_id() , showsLeftBean.getShow_id()
          , showsLeftBean.getAnchor().getUid(), 1);
    }
    if (response.getShows().size() == 1) {
      leftLayout.setVisibility(VISIBLE);
      // INVISIBLE rather than GONE, so the single left item keeps its half-width place instead of
      // the row reflowing.
      rightLayout.setVisibility(INVISIBLE);
      return;
    }
    // Both slots are made visible again because an earlier single-show bind may have left the
    // right one invisible.
    leftLayout.setVisibility(VISIBLE);
    rightLayout.setVisibility(VISIBLE);
    final ShowsBean showsRightBean = response.getShows().get(1);
    bindShowItem(showsRightBean, rightLayout, R.id.lv_live_right, R.id.iv_live_hall_item_right,
        R.id.tv_description_right,
        R.id.v_live_tag_right, R.id.tv_user_num_right, R.id.tv_location_right , 2);
    if (showsRightBean.getAnchor() != null) {
      StreamEventLog.showEndRecommend(showsRightBean.getRoom_id() , showsRightBean.getShow_id()
          , showsRightBean.getAnchor().getUid(), 2);
    }
  }

  /**
   * The six ids are looked up inside baseView, so the same method serves both the left and right
   * slots.
   */
  private void bindShowItem(final ShowsBean showsBean, View baseView, int animView, int iconView, int descriptionView,
      int tagView, int userNumView, int locationView, final int index) {

    LottieAnimationView soundBar = baseView.findViewById(animView);
    ImageView imageView = (ImageView) baseView.findViewById(iconView);
    TextView descriptionText = baseView.findViewById(descriptionView);
    TextView liveTagText = baseView.findViewById(tagView);
    TextView userNumText = baseView.findViewById(userNumView);
    TextView locationText = baseView.findViewById(locationView);

    // The slot is reset to the sound animation and the grey placeholder first, so a slot without
    // an anchor still shows a default image rather than an earlier cover.
    soundBar.setAnimation("ani_chatroom_icon_sound_small.json");
    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.live_bg_e6e6e6));

    // Without an anchor, the texts, tag, cover load, animation start and click listener are all
    // skipped.
    if (showsBean.getAnchor() == null) {
      return;
    }

    descriptionText.setText(showsBean.getName());
    locationText.setText(showsBean.getLocation());
    userNumText.setText(CommonUtils.formatCount(showsBean.getAudience_count()));

    // The tag is shown only when it has non-empty content. The gradient background is applied only
    // when exactly two colors are given, used as start and end.
    if (showsBean.getTag() != null && !TextUtils.isEmpty(showsBean.getTag().getContent())) {
      liveTagText.setText(showsBean.getTag().getContent());

      if (showsBean.getTag().getColor() != null && showsBean.getTag().getColor().size() == 2) {
        liveTagText.setBackground(
            new GradientBackgroundBuilder()
                .setOrientation(GradientDrawable.Orientation.LEFT_RIGHT)
                .setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0})
                .setStartColor(showsBean.getTag().getColor().get(0))
                .setEndColor(showsBean.getTag().getColor().get(1))
                .buildGradientDrawable(false));
      }

      liveTagText.setVisibility(View.VISIBLE);
    }

    // The cover is center-cropped and loaded only while the context is alive.
    if (ContextUtil.isContextAlive(context)) {
      com.zalretor.libs.glide.ImageLoader2.with(LiveOverView.this).asDrawable().skipMemoryCache(false).centerCrop()
          .placeholder(R.drawable.live_bg_e6e6e6)
          .load(showsBean.getCover_img())
          .into(imageView);
    }

    soundBar.playAnimation();

    // A tap stops and releases the shared video player, then gives the host a room deep link with
    // the room id and the source stream_recommend. If no callback is set, the tap does nothing and
    // the player keeps running.
    baseView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (userOptionCallback != null) {
          VideoPlayerManager.getInstance().stopAndReport();
          VideoPlayerManager.getInstance().release();
          userOptionCallback.onRoomOpen("uhuh://www.app.example/live/liveActivity?key_room_id=" + showsBean.getRoom_id() + "&source=stream_recommend");
        }
      }
    });
  }

  /**
   * Does nothing when no callback is set.
   */
  public void notifyFollowChanged(long uid, boolean follow) {
    if (userOptionCallback != null) {
      userOptionCallback.onFollowChanged(uid, follow);
    }
  }

  public void setUserOptionCallback(UserOptionCallback callback) {
    this.userOptionCallback = callback;
  }

  /**
   * Host hooks: follow changes are reported with the anchor uid, and room opens are passed as a
   * deep-link string.
   */
  public interface UserOptionCallback {

    void onFollowChanged(long uid, boolean follow);
    void onRoomOpen(String deeplink);
  }

}
