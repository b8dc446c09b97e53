/*
 * Row holder for a user in a game, created by LiveUserListAdapter for the play layout when the
 * user's roomStatus is 1. It declares fields for an avatar container, avatar and order images, and
 * a Lottie animation view.
 */
package com.zalretor.android.jarvis.section.room;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.zalretor.android.jarvis.widget.HeightRelativeLayout;
import com.zalretor.android.lib.jarvis.api.UserBean;

public class LiveUserPlayHolder extends RecyclerView.ViewHolder {

    HeightRelativeLayout mAvatarHrl;
    ImageView mIvAvatar;
    ImageView mIvOrder;
    LottieAnimationView mAnimLav;

    public LiveUserPlayHolder(View itemView) {
        super(itemView);
    }

    public void initData(UserBean user) {

    }
}
