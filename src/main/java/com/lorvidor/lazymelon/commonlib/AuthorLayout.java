/*
 * An avatar widget that inflates author_icon_layout into itself. It keeps handles to the avatar
 * image, the online dot, the certification badge, the border circle, the follow button and a
 * lazily inflated Lottie view. loadImage fetches a circle-cropped bitmap through Glide and reports
 * each failed load as a "head_load_fail" event, with the elapsed time and the stack trace.
 * updateCertification picks the badge image and its offset from the tags and the online state. The
 * padding setters only affect later calls to updateCertification, because that is where the values
 * are read.
 */
package com.lorvidor.lazymelon.commonlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.lazymelon.log.LogReporter;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.GlideApp;

import java.util.HashMap;
import java.util.Map;

public class AuthorLayout extends FrameLayout {

  ConstraintLayout rootLayout;
  ImageView authorIconView;
  ImageView onlineImageView;
  ImageView vImageView;
  View whiteCircleView;
  LottieAnimationView animView;
  ViewStub animViewStub;

  View followContainer;
  ImageView followIconView;
  private View inflatedView;

  /**
   * Both paddings are in dp and are converted by dpToPx inside updateCertification.
   */
  private int iconLeftPadding = 20;
  private int iconRightPadding = 3;
  private View liveStatusView;
  private View vAuthorView;

  public AuthorLayout(@NonNull Context context) {
    super(context);
    initViews();
  }

  public AuthorLayout(@NonNull Context context,
      @Nullable AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public AuthorLayout(@NonNull Context context,
      @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    // With a non-null root, inflate attaches the layout and returns that root, so inflatedView is
    // this layout.
    inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.author_icon_layout, this);
    rootLayout = inflatedView.findViewById(R.id.root);
    authorIconView = inflatedView.findViewById(R.id.author_icon_view);
    onlineImageView = inflatedView.findViewById(R.id.online_image_view);
    vImageView = inflatedView.findViewById(R.id.v_image_view);
    whiteCircleView = inflatedView.findViewById(R.id.white_circle_view);
    vAuthorView = inflatedView.findViewById(R.id.v_author_view);
    // The author view stays hidden until setVAuthorVisible(1) is called.
    vAuthorView.setVisibility(GONE);
    followIconView = inflatedView.findViewById(R.id.iv_author_follow);
    followContainer = inflatedView.findViewById(R.id.author_follow_container);
    animViewStub = inflatedView.findViewById(R.id.anim_view_stub);
    liveStatusView = inflatedView.findViewById(R.id.live_status);
  }

  public ImageView getIconView() {
    return authorIconView;
  }

  public ImageView getIvFollow() {
    return followIconView;
  }

  public View getIvFollowContainer() {
    return followContainer;
  }

  public LottieAnimationView getAnimView() {
    // A ViewStub can be inflated only once, so the cached animView prevents a second inflate;
    // later calls return the same view.
    if (animView == null) {
      animViewStub.inflate();
      animView = inflatedView.findViewById(R.id.anim_view);
    }
    return animView;
  }

  public void loadImage(final Context context, String url, int placeholder) {

    // Returns without loading when ImageLoader2.isContextAlive reports the context as unusable.
    if (!ImageLoader2.isContextAlive(context)) {
      return;
    }
    // Recorded so reportLoadFailure can compute how long the failed load took.
    final long startTime = System.currentTimeMillis();
    try {
      GlideApp.with(context)
          .asBitmap()
          .placeholder(placeholder)
          .error(placeholder)
          .transition(BitmapTransitionOptions.withCrossFade(300))
          .load(url)
          .circleCrop()
          .load(url)
          .listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                Target<Bitmap> target, boolean isFirstResource) {
              String error = describeError(e);
              reportLoadFailure(context, startTime, error);
              // Returning false lets Glide still show the error placeholder.
              return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model,
                Target<Bitmap> target, DataSource dataSource,
                boolean isFirstResource) {
              // Returning false lets Glide set the bitmap into authorIconView.
              return false;
            }
          })
          .disallowHardwareConfig()
          .optionalCircleCrop()
          .into(authorIconView);
    } catch (Exception e) {
      // Exceptions from building the request are printed, not rethrown, and the icon is left
      // unchanged.
      e.printStackTrace();
    }
  }

  private String describeError(GlideException e) {
    // Stays empty when Glide gives no exception.
    String error = "";

    if (null != e) {
      error = StackTraceUtil.getStackTraceString(e);
    }
    return error;
  }

  private void reportLoadFailure(Context context, long startTime, String error) {

    Map<String, Object> map = new HashMap<>();
    // For example, a load that started at 1000 ms and failed at 1350 ms reports a duration of 350.
    long duration = System.currentTimeMillis() - startTime;
    map.put("duration", duration);
    map.put("extra", error);
    LogReporter.getInstance().reportEvent(context, "head_load_fail", "", map);
  }

  public void setIconDrawable(Context context, int resId) {
    authorIconView.setImageDrawable(context.getResources().getDrawable(resId));
  }


  public static int dpToPx(final Context ctx, float dp) {
    float scale = ctx.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel. For example, 5 dp at density 2.75
    // gives 13.75 + 0.5 = 14.25, which becomes 14.
    return (int) (dp * scale + 0.5f);
  }

  /**
   * 设置用户头像 左侧填充
   */
  public void setIconLeftPadding(int iconLeftPad) {
    this.iconLeftPadding = iconLeftPad;
  }

  public void setIconRightPadding(int iconRightPadding) {
    this.iconRightPadding = iconRightPadding;
  }

  /**
   * show border of head icon
   */
  public void showIconBorder() {
    whiteCircleView.setVisibility(VISIBLE);
    // A 5 dp margin on every side shrinks the icon inside the white circle so the circle shows as
    // a border.
    int margin = dpToPx(getContext(), 5);
    ConstraintLayout.LayoutParams layoutParams =
        (ConstraintLayout.LayoutParams) authorIconView.getLayoutParams();

    layoutParams.setMargins(margin, margin, margin, margin);
  }

  public void updateCertification(int certificationTag, boolean isOnline,
      int myAnswerTag) {
    // The badge shows if either tag is 1. When both are 1, the red image wins because it is set
    // after the blue one.
    if (certificationTag == 1 || myAnswerTag == 1) {
      vImageView.setVisibility(VISIBLE);
      ConstraintLayout.LayoutParams layoutParams =
          (ConstraintLayout.LayoutParams) vImageView.getLayoutParams();
      // Online avatars offset the badge from the right by iconRightPadding; offline ones from the
      // left by iconLeftPadding. At density 2 the default 20 dp gives 40 px.
      if (isOnline) {
        layoutParams.setMargins(0, 0, dpToPx(getContext(), iconRightPadding), 0);
      } else {
        layoutParams.setMargins(dpToPx(getContext(), iconLeftPadding), 0, 0, 0);
      }
      if (certificationTag == 1) {
        vImageView.setImageResource(R.drawable.avatar_icon_certification_bules);
      }
      if (myAnswerTag == 1) {
        vImageView.setImageResource(R.drawable.avatar_icon_certification_red);
      }
    } else {
      vImageView.setVisibility(GONE);
    }

    // The online dot's visibility follows isOnline on every call, whether or not a badge is shown.
    if (isOnline) {
      onlineImageView.setVisibility(VISIBLE);
    } else {
      onlineImageView.setVisibility(GONE);
    }
  }

  public void setVAuthorVisible(int certificate) {
    // Only the value 1 shows the view; any other value hides it.
    vAuthorView.setVisibility(certificate == 1 ? VISIBLE : GONE);
  }

  public void setClickListener(OnClickListener onClickListener) {
    setOnClickListener(onClickListener);
  }
}
