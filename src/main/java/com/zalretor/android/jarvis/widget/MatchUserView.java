/*
 * A match slot that shows either a user or a waiting state. initData loads the user's avatar with
 * Glide and shows their screen name. With a null user it instead shows the dashed ring spinning, a
 * hint text and the placeholder avatar. pause stops the spin, and resume does nothing.
 */
package com.zalretor.android.jarvis.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.jarvis.api.UserBean;

import de.hdodenhof.circleimageview.CircleImageView;

public class MatchUserView extends RelativeLayout {

    RelativeLayout mAvatarHrl;
    CircleImageView mDashMatch;
    CircleImageView mAvaMatch;
    ImageView mIvAvatar;
    private final TextView tvHint;

    View view;
    public MatchUserView(Context context) {
        this(context, null);
    }

    public MatchUserView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor, which inflates the layout
        // and looks up the child views.
        this(context, attrs, -1);
    }

    public MatchUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as the root and attach set to true adds the layout's views directly
        // under this view, so the findViewById calls that follow search this view's own children.
        view = LayoutInflater.from(context).inflate(R.layout.room_item_match_user_play, this, true);
        mDashMatch = view.findViewById(R.id.dash_match);
        mAvaMatch = view.findViewById(R.id.ava_match);
        mIvAvatar = view.findViewById(R.id.iv_avatar);
        mAvatarHrl = view.findViewById(R.id.avatar_hrl);
        tvHint = view.findViewById(R.id.tv_hint);

    }

    public void initData(UserBean userBean) {

        if (userBean != null) {
            Glide.with(mAvaMatch.getContext()).load(userBean.getAvatar()).apply(
                    new RequestOptions().placeholder(R.drawable.img_avatar_bg)).into(mAvaMatch);

            // Once a user is known, the ring is hidden and its animation cleared, so the rotation
            // started for the waiting state does not keep running.
            mDashMatch.setVisibility(GONE);
            mDashMatch.clearAnimation();
            tvHint.setText(userBean.getScreen_name());
        } else {
            mDashMatch.setVisibility(VISIBLE);
            tvHint.setText("正在匹配");
            Animation anim = AnimationUtils.loadAnimation(mDashMatch.getContext(), R.anim.anim_rotate_flat);

            // These settings override the rotation loaded from resources: one turn every 4000 ms,
            // repeated indefinitely from the start, at constant speed.
            anim.setDuration(4000);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.RESTART);
            anim.setInterpolator(new LinearInterpolator());

            mDashMatch.startAnimation(anim);
            // Resets the avatar to the placeholder, so an image loaded for an earlier user is not
            // left showing while matching.
            mAvaMatch.setImageResource(R.drawable.img_avatar_bg);
        }

    }

    public void pause() {
        mDashMatch.clearAnimation();
    }

    public void resume() {

    }
}
