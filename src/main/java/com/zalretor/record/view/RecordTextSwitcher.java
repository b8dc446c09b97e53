/*
 * Shows recording prompt text in one or two RecordTextLayout views stacked inside a
 * caller-supplied RelativeLayout, and swaps between them with slide animations. init must run
 * first: it adds layoutA and makes it current. loadText then reads a JSON style from ClientConfig
 * on a pool thread, parses it into a GuideItem and posts the result back through the caller's
 * Handler. In mode 1 a titled item creates a hidden layoutB; in any other mode the item is applied
 * to layoutA. toggle and switchToFirst only animate once layoutB exists, and the animations are
 * loaded lazily on the first toggle.
 */
package com.zalretor.record.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.zalretor.android.jarvis.R;
import com.zalretor.record.b.GuideItem;

public class RecordTextSwitcher {

    Context context;
    RelativeLayout container;

    /**
     * 录制模式
     */
    int mode;

    /**
     * Always layoutA or layoutB; toggle and switchToFirst flip it, and its context is used to load
     * the animations.
     */
    public RecordTextLayout current;
    public RecordTextLayout layoutA;
    public RecordTextLayout layoutB;

    Animation inAnimation;
    Animation outAnimation;

    /**
     * When true, every layout created here is put into feed mode right after it is added.
     */
    boolean animate = false;

    public RecordTextSwitcher() {
    }

    public RecordTextSwitcher(boolean animate) {
        this.animate = animate;
    }

    /**
     * 初始化录制文案
     * @param context Context
     * @param container 父容器
     * @param mode 录制模式 1引导文案模式
     */
    public void init(Context context, RelativeLayout container, int mode) {
        this.context = context;
        this.mode = mode;
        this.container = container;

        RelativeLayout.LayoutParams params;
        // Both layouts use the same full-width, wrap-content params with no placement rules, so
        // they occupy the same spot and are told apart only by the animations.
        layoutA = new RecordTextLayout(context);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置位置
        container.addView(layoutA, params);

        if (animate) {
            layoutA.setFeedMode();
        }

        current = layoutA;
    }

    public void resetLayout() {
        // Only layoutA is reset, and init must have run first.
        layoutA.setRecordingStyle();
    }

    /**
     * 初始化第二文案
     */
    private void initSecondLayout(GuideItem guideItem) {
        layoutB = new RecordTextLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(layoutB, params);
        // Starts hidden so only layoutA shows until the first toggle makes it visible.
        layoutB.setVisibility(View.GONE);
        layoutB.setGuideItem(guideItem);
        if (animate) {
            layoutB.setFeedMode();
        }
    }

    public void loadText(final Handler handler) {
        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GuideItem item = null;
                    // Reading and parsing run on the pool thread; if parsing throws, it is caught
                    // below and nothing is posted.
                    String json = ClientConfig.getAudioButtonStyle(RecordTextSwitcher.this.context);
                    if (!TextUtils.isEmpty(json)) {
                        item = new Gson().fromJson(json, GuideItem.class);
                    }

                    final GuideItem b1 = item;
                    // View changes are posted through the caller's handler, so that handler must
                    // run on the thread that owns the container.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (b1 != null) {
                                if (mode == 1) { //引导模式
                                    // In guide mode an item with no title creates no second
                                    // layout, which leaves toggle a no-op.
                                    if (!TextUtils.isEmpty(b1.title)) {
                                        initSecondLayout(b1);
                                    }
                                } else {
                                    layoutA.setGuideItem(b1);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void cancelAnimations() {
        // Both animations are always created together, so checking one covers both.
        if (inAnimation != null) {
            inAnimation.cancel();
            outAnimation.cancel();
        }
    }

    //切换到第一个文案
    public void switchToFirst() {
        // Only acts while layoutB is current, and that state is reached only through toggle, which
        // has already loaded the animations used here.
        if (current.equals(layoutB)) {
            layoutB.startAnimation(outAnimation);
            layoutA.startAnimation(inAnimation);

            current = layoutA;
        }
    }

    /**
     * 切换文案
     */
    public void toggle() {
        if (layoutB == null) {
            return;
        }

        // Animations are loaded on the first toggle that finds layoutB.
        if (inAnimation == null) {
            loadAnimations();
        }
        // layoutB is made visible once and stays that way; after that, which text shows depends on
        // the animations, whose end state is kept by setFillAfter.
        if (layoutB.getVisibility() == View.GONE) {
            layoutB.setVisibility(View.VISIBLE);
        }

        if (current.equals(layoutA)) {
            layoutA.startAnimation(outAnimation);
            layoutB.startAnimation(inAnimation);

            current = layoutB;
        } else {
            layoutB.startAnimation(outAnimation);
            layoutA.startAnimation(inAnimation);

            current = layoutA;
        }
    }

    private void loadAnimations() {
        // Both animations last 300 ms and keep their final transformation; for example, one toggle
        // plays layoutA out and layoutB in at the same moment.
        inAnimation = AnimationUtils.loadAnimation(current.getContext(), R.anim.record_text_in);
        inAnimation.setDuration(300);
        inAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        inAnimation.setFillAfter(true);

        outAnimation = AnimationUtils.loadAnimation(current.getContext(), R.anim.record_text_out);
        outAnimation.setDuration(300);
        outAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        outAnimation.setFillAfter(true);
    }
}
