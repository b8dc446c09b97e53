/*
 * Shows a campaign page as a full-width, transparent overlay window. Back plays a shrink-and-fade
 * animation and finishes only when it ends. While playVideo is set, it posts MainOnPauseEvent and
 * MainOnResumeEvent on EventBus from onPause and onResume, using the exiting flag to hold them
 * back once the exit has begun. EventLogger records show, error and close, and onDestroy also
 * posts a MarkerEvent. The static loginSource and sourceTag are written by the launch methods and
 * read when the page loads.
 */
package com.lorvidor.lazymelon.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.eventbus.MarkerEvent;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.base.BaseWebActivity;
import com.lorvidor.lazymelon.param.log.ActivityPopLog;
import com.lorvidor.lazymelon.util.EMConstant.LoginPageSource;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.jarvis.R;
import com.zalretor.comment.AnimatorListenerWrapper;
import com.zalretor.comment.eventbus.MainOnPauseEvent;
import com.zalretor.comment.eventbus.MainOnResumeEvent;
import com.zalretor.login.base.LoginKey;

import org.greenrobot.eventbus.EventBus;

public class CampaignDialogActivity extends BaseWebActivity {
    private String url;
    private static String sourceTag;
    private static LoginPageSource loginSource;
    /**
     * Set true in initView and cleared by the first resume event, so only the first
     * MainOnResumeEvent carries true.
     */
    private boolean pageVisible = false;
    /**
     * Overwritten in initData from the "is_video_play" extra, which defaults to true.
     */
    boolean playVideo = true;
    /**
     * Set by onBackPressed; it blocks repeated back presses and the pause event during the exit.
     */
    boolean exiting = false;

    public static void start(String url, LoginPageSource source) {
        startWithTag(url, source, null);
    }

    /**
     * start and startWithTag both end in startWithOptions with playVideo true.
     */
    public static void startWithTag(String url, LoginPageSource source, String tag) {

        startWithOptions(url, source, tag, true);
    }

    public static void startWithOptions(String url, LoginPageSource source, String tag,
            boolean playVideo) {
        loginSource = source;
        sourceTag = tag;

        Intent intent = new Intent(MainApplication.getInstance(), CampaignDialogActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("is_video_play", playVideo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(intent);
    }

    @Override protected void userLogined() {

    }

    @Override protected void userUnLogin() {

    }

    @Override protected String initLoginFrom() {
        return (loginSource == null ? LoginPageSource.feed : loginSource).toString();
    }

    @Override protected LoginKey initLoginCallback() {
        return null;
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // Read before onResume runs, so the first resume already sees the value from the intent.
        playVideo = getIntent().getBooleanExtra("is_video_play", true);
        String loadUrl = getActivityUrl(url, sourceTag);
        mWebView.loadUrl(loadUrl);

        EventLogger.getInstance().logEvent(new ActivityPopLog("activity_pop_show"));
    }

    @Override protected void loadDataError() {
        EventLogger.getInstance().logEvent(new ActivityPopLog("activity_erro"));
        // A load failure is logged and then closes the overlay.
        finish();
    }

    @Override protected void loadPageStart() {

    }

    @Override protected JsActionHandler initSelfAction() {
        return null;
    }

    @Override protected int getContentView() {
        return R.layout.activity_campaign_dialog;
    }

    @Override protected void initView() {
        super.initView();
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DensityUtil.getScreenWidth(this);
        // The window is widened to the full screen width and hides the navigation bar in immersive
        // mode.
        wl.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(wl);
        pageVisible = true;
        isSupportNetError = false;
        // "#00000000" is fully transparent, so what lies behind the window shows around the page.
        mWebView.setBackgroundColor(Color.parseColor("#00000000"));
    }

    @Override public int getCommonAudioResId() {
        return R.id.comment_audio_root;
    }

    /**
     * The event is posted before super.onResume. If an exit had begun, this resume only clears
     * exiting and posts nothing.
     */
    @Override protected void onResume() {
        if (playVideo) {
            if (exiting) {
                exiting = false;
            } else {
                postResumeEvent();
            }
        }
        super.onResume();
    }

    /**
     * Posts the current pageVisible and then clears it, so the first call sends true and every
     * later call sends false.
     */
    private void postResumeEvent() {
        EventBus.getDefault().post(new MainOnResumeEvent(this.pageVisible));
        pageVisible = false;
    }

    @Override protected void onPause() {
        // No pause event is sent once the exit animation has started.
        if (playVideo && !exiting) {
            EventBus.getDefault().post(new MainOnPauseEvent());
        }
        super.onPause();
    }

    /**
     * A back press during the animation is ignored; finish() runs only when the animation ends.
     */
    @Override public void onBackPressed() {
        if (!exiting) {
            exiting = true;
            playExitAnimation(new AnimatorListenerWrapper() {
                @Override public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    finish();
                }
            });
        }
    }

    private void playExitAnimation(AnimatorListenerWrapper listener) {
        // Moves the page up by half the screen height minus 92 dp; for example, a 2000 px screen
        // where dp2px(92) gives 276 ends at -1000 + 276 = -724.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(mWebView, "translationY", 0.f,
                -(DensityUtil.getScreenHeight(this) / 2) + DensityUtil.dp2px(this, 92.0F));

        ObjectAnimator translationX = ObjectAnimator.ofFloat(mWebView, "translationX", 0.f,
                DensityUtil.getScreenWidth(this) / 2 - DensityUtil.dp2px(this, 25.0F));

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mWebView, "scaleX", 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mWebView, "scaleY", 1f, 0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mWebView, "alpha", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        // with() ties scaleX, scaleY and translationX to translationY, and before() starts alpha
        // after it. Each animator lasts 400 ms, so the page first shrinks and moves, then fades,
        // for about 800 ms in total.
        animatorSet.play(translationY).before(alpha).with(scaleX).with(scaleY).with(translationX);
        animatorSet.setDuration(400);
        animatorSet.start();
        // The listener is added right after start(), which is still before the end callback fires.
        animatorSet.addListener(listener);
    }

    @Override protected void onDestroy() {
        // Logs the close and posts MarkerEvent before the base class tears down.
        EventLogger.getInstance().logEvent(new ActivityPopLog("activity_pop_close"));
        MarkerEvent markerEvent = new MarkerEvent();
        EventBus.getDefault().post(markerEvent);
        super.onDestroy();
    }
}
