/*
 * Collects shape, stroke, corner and color settings through chained setters and turns them into a
 * new GradientDrawable. The drawable is filled either with one solid color or with a two-color
 * gradient along the chosen orientation. The default corner radius and any later one go through
 * DensityUtil.dp2px with the app from AppManger.getInstance(), so that must be available when the
 * builder is created. Each build call makes a fresh drawable from the current fields, so one
 * builder can produce several drawables.
 */
package com.lorvidor.lazymelon.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.lib.AppManger;

/**
 * Gradient background builder, use on code
 */
public class GradientBackgroundBuilder {

    private final static int BLACK = Color.parseColor("#000000");

    private int shape = GradientDrawable.RECTANGLE;

    /**
     * Paired with the default strokeColor of 0, which is fully transparent, this 1px stroke draws
     * nothing visible.
     */
    private int strokeWidth = 1;

    @ColorInt
    private int strokeColor = 0;

    private float cornerRadius = DensityUtil.dp2px(AppManger.getInstance().getApp(), 2f);

    private float[] cornerRadii = new float[]{};

    @ColorInt
    private int solidColor = 0;

    @ColorInt
    private int startColor = 0;

    @ColorInt
    private int endColor = 0;

    private GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;

    @ColorInt
    private int tintColor = 0;
    @ColorInt
    private int disabledColor = 0;

    @IdRes
    private int shapeResId = 0;

    private Drawable backgroundDrawable = null;

    @IdRes
    private int imageResId = 0;

    private Drawable foregroundDrawable = null;

    public GradientBackgroundBuilder setCornerRadius(
            float cornerRadius) {
        this.cornerRadius = DensityUtil.dp2px(AppManger.getInstance().getApp(),
                cornerRadius);
        return this;
    }

    /**
     * Stored as given, without the conversion setCornerRadius applies. GradientDrawable reads it
     * as four x/y radius pairs, top-left first and going clockwise. It is used only when a build
     * call passes false.
     */
    public GradientBackgroundBuilder setCornerRadii(
            float[] cornerRadii) {
        this.cornerRadii = cornerRadii;
        return this;
    }

    public GradientBackgroundBuilder setSolidColor(@ColorInt int solidColor) {
        this.solidColor = solidColor;
        return this;
    }

    public GradientBackgroundBuilder setSolidColorHex(String colorHex) {
        // Only the leading '#' is checked here. An empty string fails at charAt with
        // StringIndexOutOfBoundsException, and Color.parseColor rejects other malformed values
        // with IllegalArgumentException.
        if (colorHex.charAt(0) != '#') {
            throw new IllegalArgumentException("color value must be start with #");
        }
        return setSolidColor(Color.parseColor(colorHex));
    }

    public GradientBackgroundBuilder setOrientation(GradientDrawable.Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public GradientBackgroundBuilder setStartColor(String colorHex) {
        if (colorHex.charAt(0) != '#') {
            throw new IllegalArgumentException("color value must be start with #");
        }
        this.startColor = Color.parseColor(colorHex);
        return this;
    }

    public GradientBackgroundBuilder setEndColor(String colorHex) {
        if (colorHex.charAt(0) != '#') {
            throw new IllegalArgumentException("color value must be start with #");
        }
        this.endColor = Color.parseColor(colorHex);
        return this;
    }

    /**
     * True applies cornerRadius to all four corners, false applies cornerRadii instead. The fill
     * is solidColor, which stays transparent unless a solid color setter was called.
     */
    public Drawable buildSolidDrawable(boolean uniformConnerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setStroke(strokeWidth, strokeColor);
        if (uniformConnerRadius) {
            drawable.setCornerRadius(cornerRadius);
        } else {
            drawable.setCornerRadii(cornerRadii);
        }
        drawable.setColor(solidColor);
        return drawable;
    }

    public Drawable buildGradientDrawable(boolean uniformConnerRadius) {
        // The gradient runs from startColor to endColor, left to right unless setOrientation
        // changed it. solidColor is not used on this path, and with both ends left at 0 the result
        // is transparent.
        GradientDrawable drawable = new GradientDrawable(orientation, new int[]{startColor, endColor});
        drawable.setShape(shape);
        drawable.setStroke(strokeWidth, strokeColor);
        if (uniformConnerRadius) {
            drawable.setCornerRadius(cornerRadius);
        } else {
            drawable.setCornerRadii(cornerRadii);
        }
        return drawable;
    }
}
