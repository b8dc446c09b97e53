/*
 * A slide-in banner that shows a name and an avatar in one of two frames, then hides itself. The
 * constructor fills both avatar views with the signed-in user's icon, or with the default
 * drawable. Each display() call cancels the previous animation, sets the text, frame and avatar,
 * then runs one AnimatorSet. That set slides the view in from the left, holds it for five seconds,
 * fades it out, and finally hides the view and restores its alpha.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.util.ScreenSizeUtils;
import com.zalretor.android.jarvis.R;

public class WelcomeLayout extends FrameLayout {
    private View root;
    private AuthorLayout authorLayout;
    private AuthorLayout authorLayout2;
    private TextView     tvName;
    private TextView     tvName2;
    private FrameLayout fl;
    private FrameLayout fl2;

    /**
     * Read once in the constructor and used as the starting translationX, so every slide begins a
     * full screen width to the left.
     */
    private int screenWidth;
    /**
     * The sequence started by the latest display() call. It is kept so the next call can cancel it
     * before reusing the view.
     */
    private AnimatorSet animatorSet;

    public WelcomeLayout(@NonNull Context context) {
        this(context, null);
    }

    public WelcomeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelcomeLayout(@NonNull Context context,
                         @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing this as the root attaches the layout's children directly to this FrameLayout,
        // which is why the findViewById calls below find them.
        root = inflate(context, R.layout.chat_group_welcome, this);
        fl = findViewById(R.id.fl);
        fl2 = findViewById(R.id.fl2);
        tvName = findViewById(R.id.tv_name);
        tvName2 = findViewById(R.id.tv_name2);
        authorLayout = findViewById(R.id.iv_author);
        authorLayout2 = findViewById(R.id.iv_author2);

        screenWidth = ScreenSizeUtils.getScreenWidth(getContext());
        // Both avatar views are filled the same way because display() shows only one of fl or fl2.
        // When the user is not logged in or has no icon URL, both get the default drawable.
        if (UserInfoManager.isLogin(getContext())
                && !TextUtils.isEmpty(UserInfoManager.getUserIcon(getContext()))) {
            authorLayout.loadImage(getContext(), UserInfoManager.getUserIcon(getContext()),
                    R.drawable.default_avatar_unlogineds);
            authorLayout2.loadImage(getContext(), UserInfoManager.getUserIcon(getContext()),
                    R.drawable.default_avatar_unlogineds);
        } else {
            authorLayout.setIconDrawable(getContext(), R.drawable.default_avatar_unlogineds);
            authorLayout2.setIconDrawable(getContext(), R.drawable.default_avatar_unlogineds);
        }
    }

    public void display(String avatarUrl,
                        String name1, String name2,
                        String content, boolean isInvite) {
        // AnimatorSet.cancel() also fires onAnimationEnd, and that callback sets the view to GONE.
        // setVisibility(VISIBLE) must therefore come after this cancel, or a repeated call would
        // leave the banner hidden.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        setVisibility(VISIBLE);
        String name;
        // Empty or null parts become "" so the concatenation never yields the text "null". For
        // example, name1 null and name2 "Bob" give " Bob ".
        if (TextUtils.isEmpty(name1)) {
            name1 = "";
        }
        if (TextUtils.isEmpty(name2)) {
            name2 = "";
        }
        name = name1 + name2;

        // The padding spaces are added only when there is a name; otherwise both views are
        // cleared.
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(" " + name + " ");
            tvName2.setText(" " + name + " ");
        } else {
            tvName.setText("");
            tvName2.setText("");
        }
        // isInvite true shows fl2, false shows fl. Only one frame is ever visible after this.
        if(isInvite){
            fl.setVisibility(GONE);
            fl2.setVisibility(VISIBLE);
        }else{
            fl.setVisibility(VISIBLE);
            fl2.setVisibility(GONE);
        }


        // An empty avatarUrl falls back to the default drawable and replaces the user icon set in
        // the constructor.
        if (TextUtils.isEmpty(avatarUrl)) {
            authorLayout.setIconDrawable(getContext(), R.drawable.default_avatar_unlogineds);
            authorLayout2.setIconDrawable(getContext(), R.drawable.default_avatar_unlogineds);
        } else {
            authorLayout.loadImage(getContext(), avatarUrl, R.drawable.default_avatar_unlogineds);
            authorLayout2.loadImage(getContext(), avatarUrl, R.drawable.default_avatar_unlogineds);
        }


        // The view slides from -screenWidth to 0. For example, on a 1080-pixel-wide screen it
        // moves from -1080 to 0 over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", -screenWidth, 0);
        animator.setDuration(500);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        animator2.setDuration(170);
        // Under playSequentially this delay starts after the slide ends. The fade therefore begins
        // about 5.5 s after start and ends about 5.67 s after start.
        animator2.setStartDelay(5000);
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator, animator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is hidden and its alpha is reset to 1, so the next display() starts
                // fully opaque.
                setVisibility(GONE);
                setAlpha(1);
                invalidate();
            }
        });
        animatorSet.start();
    }
}
