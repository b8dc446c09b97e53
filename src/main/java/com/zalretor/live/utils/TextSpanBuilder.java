/*
 * Builds SpannableStrings showing a name in a TextView, with a styled clickable range, an optional
 * remote icon placed on a trailing placeholder space and, in buildTagText, a level or official
 * badge rendered from an inflated layout. Both builders put a fresh token in sPendingLoads before
 * the asynchronous image load, and the load callbacks set text only while the view's token still
 * matches, so a recycled view shows only its latest content. Without an image URL the text is set
 * at once; otherwise it is set from the load callback, after a failure without the icon. Both
 * install LinkMovementMethod and a view click handler that hides the soft keyboard.
 */
package com.zalretor.live.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.libs.glide.ImageLoader2;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 字符串构造器
 *
 */

public class TextSpanBuilder {

    // Latest request token per view, so a load started for an earlier item does not set its text.
    private static final Map<TextView, Object> sPendingLoads = new WeakHashMap<>();


    /**
     * start and end index into nickName and mark the clickable range; the returned string is the
     * same object later given to the view, so spans added by the image callback also appear in it.
     */
    public static SpannableString buildClickableText(final TextView textView,
                                                     String nickName,
                                                     int start,
                                                     int end,
                                                     final int color,
                                                     String imgUrl,
                                                     final ClickListener listener) {
        // Callbacks reach the view only through this weak reference, so a pending load does not
        // keep the view alive.
        final WeakReference<TextView> weakView = new WeakReference<>(textView);
        final String nickNameCopy;

        final SpannableString spannableString;
        // With an image the string gains one trailing space, so indices inside the name are
        // unchanged and the icon can cover the last character.
        if (TextUtils.isEmpty(imgUrl)) {
            nickNameCopy = nickName;
            spannableString = new SpannableString(nickName);
        } else {
            nickName += " ";//图片最后的位置用空格占位
            nickNameCopy = nickName;
            spannableString = new SpannableString(nickName);
        }


        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        // The click is ignored once the view has been collected or
                                        // has no context.
                                        if (weakView == null || weakView.get() == null
                                                || weakView.get().getContext() == null) {
                                            return;
                                        }

                                        if (listener != null) {
                                            listener.click();
                                        }

                                        if (weakView != null && weakView.get() != null) {
                                            // A transparent highlight colour hides the selection
                                            // tint LinkMovementMethod would otherwise paint over
                                            // the pressed span.
                                            weakView.get().setHighlightColor(AppManger.getInstance().getApp().getResources().getColor(android.R.color
                                                    .transparent));
                                        }

                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        // Overrides the default link look: no underline, the given
                                        // colour, 16dp text and a thin grey shadow.
                                        ds.setUnderlineText(false);
                                        ds.setColor(color);
                                        // Clearing first drops any shadow the paint already
                                        // carries before the new one is set.
                                        ds.clearShadowLayer();
                                        ds.setTextSize(DensityUtil.dip2px(AppManger.getInstance().getApp(), 16f));
                                        ds.setShadowLayer(0.2f,0,2f, AppManger.getInstance()
                                                .getApp().getResources().getColor(com
                                                .uhuh.android.jarvis.R.color.live_gray_shadow));
                                    }
                                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // A new token replaces any earlier one for this view; e.g. a row reused for name B makes
        // name A's late image callback see a mismatch and leave B's text alone.
        final Object loadToken = new Object();
        sPendingLoads.put(textView, loadToken);
        if (!TextUtils.isEmpty(imgUrl) && weakView.get() != null) {
            // The icon is a square slightly smaller than the text; e.g. 48px text at density 3
            // gives 48 - 6 = 42px.
            int size = (int) weakView.get().getTextSize() - DensityUtil.dip2px(AppManger.getInstance().getApp(), 2f);

            if (weakView != null && weakView.get() != null) {
                // submit() runs the load without a view target, so the result reaches the view
                // only through this listener.
                ImageLoader2.with(textView.getContext()).asDrawable().applyDefaultOptions()
                        .override(size, size)
                        .load(imgUrl)
                        .listener(new RequestListener() {
                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                return onDrawableReady((Drawable) resource, model, target, dataSource, isFirstResource);
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                if (weakView != null && weakView.get() != null
                                        && sPendingLoads.get(weakView.get()) == loadToken) {
                                    weakView.get()
                                            .setText(spannableString);
                                }
                                return false;
                            }

                            public boolean onDrawableReady(Drawable drawable, Object model, Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                if (weakView != null && weakView.get() != null
                                        && sPendingLoads.get(weakView.get()) == loadToken) {
                                    // Width uses the intrinsic height as well, which forces a
                                    // square drawable.
                                    drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicHeight());
                                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                                    // The span covers only the final character, the placeholder
                                    // space added above.
                                    spannableString.setSpan(span, nickNameCopy.length() - 1, nickNameCopy.length(), Spanned
                                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                                    weakView.get().setText(spannableString);
                                }
                                // Returning true marks the resource as handled here.
                                return true;
                            }
                        })
                        .submit();
            }
        } else {
            // Without an image URL nothing is asynchronous, so the text is set immediately.
            if (weakView.get() != null)
                weakView.get().setText(spannableString);
        }
        if (weakView.get() != null) {
            // Tapping the view outside the span takes focus and hides the soft keyboard.
            weakView.get().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view != null) {
                        view.requestFocus();
                        InputMethodManager imm = (InputMethodManager) AppManger
                                .getInstance().getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            });
            // LinkMovementMethod is what routes touches to the ClickableSpan; without it onClick
            // never fires.
            weakView.get().setMovementMethod(LinkMovementMethod.getInstance());
        }
        return spannableString;
    }


    /**
     * Prefixes nickName with the level text, covered by a badge bitmap, and the optional icon;
     * start and end index the combined string. With userId 0 there is no prefix, so the range is
     * shifted back by the level length, e.g. level "25", start 2, end 7 becomes 0 to 5.
     */
    public static SpannableString buildTagText(long userId, long officialType,
                                               String level, final TextView textView,
                                               String nickName, int start,
                                               int end, final int color,
                                               String imgUrl, final ClickListener listener) {
        if (userId == 0) {
            int levelLength = level == null ? 0 : level.length();
            return buildClickableText(textView, nickName, Math.max(0, start - levelLength), end - levelLength, color, imgUrl, listener);
        }
        // Registered before the string is built, so any earlier load for this view is invalidated
        // from here on.
        final Object loadToken = new Object();
        sPendingLoads.put(textView, loadToken);

        final WeakReference<TextView> weakView = new WeakReference<>(textView);
        final StringBuffer levelBuffer = new StringBuffer();
        // The level characters occupy the first level.length() positions and are later drawn over
        // by the badge span.
        levelBuffer.append(level);

        final SpannableString spannableString;

        if (TextUtils.isEmpty(imgUrl)) {
            levelBuffer.append(nickName);
            spannableString = new SpannableString(levelBuffer);
        } else {
            levelBuffer.append(nickName + " ");//图片最后的位置用空格占位
            spannableString = new SpannableString(levelBuffer);
        }

        // Same click and styling behaviour as buildClickableText, but the range lies in the
        // level-prefixed string.
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        if (weakView == null || weakView.get() == null
                                                || weakView.get().getContext() == null) {
                                            return;
                                        }


                                        if (listener != null) {
                                            listener.click();
                                        }

                                        if (weakView != null && weakView.get() != null) {
                                            weakView.get().setHighlightColor(AppManger.getInstance().getApp().getResources().getColor(android.R.color
                                                    .transparent));
                                        }

                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        ds.setUnderlineText(false);
                                        ds.setColor(color);
                                        ds.clearShadowLayer();
                                        ds.setTextSize(DensityUtil.dip2px(AppManger.getInstance().getApp(), 16f));
                                        ds.setShadowLayer(0.2f,0,2f, AppManger.getInstance()
                                                .getApp().getResources().getColor(com
                                                .uhuh.android.jarvis.R.color.live_gray_shadow));
                                    }
                                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );





        // Inflated with no parent, so the layout params are set explicitly to wrap the content.
        View bottomTickView = LayoutInflater.from(AppManger.getInstance().getApp().getApplicationContext())
                .inflate(R.layout.live_tag_comment, null);
        bottomTickView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvTag = (TextView) bottomTickView.findViewById(R.id.tv_tag);
        View levelBg = (View)bottomTickView.findViewById(R.id.v_level);



        // For officialType 0 level must parse as an integer; the background is picked by range,
        // e.g. "45" falls in 30–59 and "95" in the final 90-and-above case.
        if (officialType == 0) {
            tvTag.setText(level);
            if (Integer.valueOf(level) <= 29) {
                levelBg.setBackgroundResource(R.drawable.one_to_twenty_nine);
            } else if (Integer.valueOf(level) >= 30 && Integer.valueOf(level) <= 59) {
                levelBg.setBackgroundResource(R.drawable.thirty_to_fivty_nine);
            } else if (Integer.valueOf(level) >= 60 && Integer.valueOf(level) <= 89) {
                levelBg.setBackgroundResource(R.drawable.sixty_to_eight_nine);
            } else  {
                levelBg.setBackgroundResource(R.drawable.ninty);
            }

        } else {
            // Any non-zero officialType shows the official background with no level text.
            levelBg.setBackgroundResource(R.drawable.live_icon_offical);
            tvTag.setText("");
        }
        // viewToBitmap measures and lays out the view, so getWidth and getHeight below are only
        // meaningful after this call.
        Bitmap bitmap = viewToBitmap(bottomTickView); // 先把布局转成bitmap
        Drawable drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(0, 0, bottomTickView.getWidth(), bottomTickView.getHeight());
        // CenteredImageSpan replaces the level characters with the badge, centred on the text
        // line.
        spannableString.setSpan(new CenteredImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0,
                level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!TextUtils.isEmpty(imgUrl) && weakView.get() != null) {
            // Same sizing as in buildClickableText: text size minus 2dp.
            int size = (int) weakView.get().getTextSize() - DensityUtil.dip2px(AppManger.getInstance().getApp(), 2f);
            if (weakView != null && weakView.get() != null) {
                ImageLoader2.with(textView.getContext()).asDrawable().applyDefaultOptions()
                .override(size, size)
                .load(imgUrl)
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return onDrawableReady((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        if (weakView != null && weakView.get() != null
                                && sPendingLoads.get(weakView.get()) == loadToken) {
                            weakView.get().setText(spannableString);
                        }
                        return false;
                    }

                    public boolean onDrawableReady(Drawable drawable, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (weakView != null && weakView.get() != null
                                && sPendingLoads.get(weakView.get()) == loadToken) {
                            // Natural width with height padded by 2dp, then bottom-aligned so the
                            // icon sits lower than a baseline-aligned one.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight() + DensityUtil.dip2px(AppManger.getInstance().getApp(),2f));
                            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                            // The last character of the combined string is the placeholder space
                            // appended with the name.
                            spannableString.setSpan(span, levelBuffer.toString().length() - 1, levelBuffer.toString().length(), Spanned
                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                            weakView.get().setText(spannableString);
                        }
                        return true;
                    }
                })
                .submit();
            }
        } else {
            if (weakView.get() != null)
                weakView.get().setText(spannableString);
        }
        if (weakView.get() != null) {
            weakView.get().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view != null) {
                        view.requestFocus();
                        InputMethodManager imm = (InputMethodManager) AppManger
                                .getInstance().getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            });
            weakView.get().setMovementMethod(LinkMovementMethod.getInstance());
        }
        return spannableString;
    }

    /**
     * view转bitmap
     *
     * @param view
     *            待转换的view
     *
     */

    public static Bitmap viewToBitmap(View view) {
        // UNSPECIFIED specs let the view take its natural size; a view that measures 0 wide or
        // high makes createBitmap throw.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // ARGB_4444 uses two bytes per pixel at reduced colour depth.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


}
