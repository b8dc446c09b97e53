/*
 * Shows and hides the feed's guide text and scroll animation, and remembers in the "SETTING"
 * preferences whether the first guide was dismissed. guideShown is read once in the constructor
 * and kept in memory after that. Only dismissGuide sets the flag and persists it. showAnswerGuide
 * and hideGuide change the views without consulting the flag.
 */
package com.lorvidor.lazymelon.ui.feed.wrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zalretor.android.jarvis.R;

/** First-launch guide overlay helper for the feed. Tracks "first_guide_shown" in SharedPreferences. */
public class FeedGuideView {

    private final String guideKey = "first_guide_shown";
    private TextView guideText;
    private LottieAnimationView scrollGuideAnim;
    private SharedPreferences prefs;
    private boolean guideShown;

    public FeedGuideView(View rootView) {
        guideText = (TextView) rootView.findViewById(R.id.video_guide_text);
        scrollGuideAnim = (LottieAnimationView) rootView.findViewById(R.id.video_scroll_guide);
        prefs = rootView.getContext().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        guideShown = isGuideShown();
    }

    /**
     * Before dismissal, each call shows the first guide text and restarts the animation. After
     * dismissal, the guide is hidden only if it is still visible.
     */
    public void updateGuide() {
        if (guideShown) {
            if (guideText.getVisibility() == View.VISIBLE) {
                guideText.setVisibility(View.GONE);
                scrollGuideAnim.cancelAnimation();
                scrollGuideAnim.setVisibility(View.GONE);
            }
        } else {
            guideText.setVisibility(View.VISIBLE);
            guideText.setText("更多视频");
            scrollGuideAnim.setVisibility(View.VISIBLE);
            scrollGuideAnim.playAnimation();
        }
    }

    public void dismissGuide() {
        if (!guideShown) {
            guideShown = true;
            // apply writes in the background, but the in-memory flag has already changed, so later
            // calls don't wait on the disk write.
            saveGuideShown(true);
        }
        if (guideText.getVisibility() == View.VISIBLE) {
            guideText.setVisibility(View.GONE);
            scrollGuideAnim.setVisibility(View.GONE);
            scrollGuideAnim.cancelAnimation();
        }
    }

    public void showAnswerGuide() {
        guideText.setVisibility(View.VISIBLE);
        guideText.setText("即将进入答题");
        scrollGuideAnim.setVisibility(View.VISIBLE);
        scrollGuideAnim.playAnimation();
    }

    public void hideGuide() {
        guideText.setVisibility(View.GONE);
        scrollGuideAnim.setVisibility(View.GONE);
        scrollGuideAnim.cancelAnimation();
    }

    private boolean isGuideShown() {
        return prefs.getBoolean(guideKey, false);
    }

    private void saveGuideShown(boolean isShown) {
        prefs.edit().putBoolean(guideKey, isShown).apply();
    }
}
