/*
 * Constraint layout holding an avatar image, a shadow view and their size, colour and radius
 * settings; the shown constructor only passes the context up.
 */
package com.zalretor.android.jarvis.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

public class RoundShadowAvatarView extends ConstraintLayout {

    ImageView avatarImg;
    View shadowImg;

    float avatarSize;
    int avatarBackground;
    float shadowCicleAngle;
    int shadowBackgroud;
    float shadowCircleRadius;

    public RoundShadowAvatarView(Context context) {
        super(context);
    }


}
