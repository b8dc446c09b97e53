/*
 * Shows room-entry notices from two queues. Entrants above level 29 get a sliding banner with a
 * light sweep, and entrants below level 10 get a line of text in a switcher. A weak handler
 * carries two message codes that drive polling one step at a time. Polling the high queue starts
 * the banner animation, whose slide-out restarts both polls; polling the low queue shows a line
 * and schedules the next low poll. sendRefresh starts the loop and enqueue fills the queues.
 * release, also run on detach, stops the animations and drops all pending messages.
 */
package com.zalretor.live.widget.user.notice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.jarvis.R;

import java.util.concurrent.ConcurrentLinkedQueue;

public class EnterRoomView extends LinearLayout implements com.lorvidor.lazymelon.commonlib.WeakHandler.WeakMessageListener{

    /**
     * Handler message codes: TYPE_HIGH polls the high queue, TYPE_LOW the low queue.
     */
    private static final int TYPE_HIGH = 1;
    private static final int TYPE_LOW = 2;
    private Context context;
    private View enterRoot;
    private View slideView;

    private TextView nameText;
    private TextView levelText;
    private View lightView;
    private ObjectAnimator lightAnimator;
    private ObjectAnimator slideAnimator;
    private TextSwitcher levelSwitcher;
    /**
     * Last entrant shown in the banner; click handlers report its user id, or 0 before any banner
     * has run.
     */
    private EnterMessage currentItem;
    /**
     * Queues of EnterMessage, created lazily by enqueue and dropped by release.
     */
    private ConcurrentLinkedQueue highQueue;
    private ConcurrentLinkedQueue lowQueue;

    private AnimatorSet animatorSet;

    private com.lorvidor.lazymelon.commonlib.WeakHandler handler = new com.lorvidor.lazymelon.commonlib.WeakHandler(this);

    private ClickCallback clickCallback;

    private View audioRoot;

    public EnterRoomView(Context context) {
        this(context, null);
    }

    public EnterRoomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnterRoomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void initView() {
        View view = inflate(context, R.layout.live_enter_room_view, this);
        lightView = view.findViewById(R.id.v_light_anim);
        nameText = view.findViewById(R.id.tv_enter_room_name);
        levelText = view.findViewById(R.id.tv_enter_room_level);
        audioRoot = view.findViewById(R.id.ll_audio_root);
        enterRoot = view.findViewById(R.id.rl_enter_room);
        slideView = view.findViewById(R.id.rl_enter_root);
        levelSwitcher = (TextSwitcher) view.findViewById(R.id.ts_enter_room);
        levelSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return LayoutInflater.from(getContext()).inflate(R.layout.live_enter_room_item, null);
            }
        });

        audioRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallback != null) {
                    clickCallback.onItemClick(currentItem == null ? 0 : currentItem.getUserId());
                }
            }
        });

        enterRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallback != null) {
                    clickCallback.onItemClick(currentItem == null ? 0 : currentItem.getUserId());
                }
            }
        });
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * Starts the loop with the first high poll after the given delay.
     */
    public void sendRefresh(long delay) {
        handler.sendEmptyMessageDelayed(TYPE_HIGH, delay);
    }

    /**
     * Levels below 10 go to the low queue and return null; levels above 29
     * also go to the high queue. The message is returned otherwise.
     */
    public EnterMessage enqueue(EnterMessage message) {
        // The queues are created on demand, which also recreates them after release has set them
        // to null.
        if (highQueue == null) {
            highQueue = new ConcurrentLinkedQueue();

        }

        if (lowQueue == null) {
            lowQueue = new ConcurrentLinkedQueue();

        }

        // e.g. level 5 is queued low and returns null, level 35 is queued high and returned, level
        // 20 is returned without being queued.
        if (message.getLevel() < 10) {
            lowQueue.offer(message);
            return null;
        } else if (message.getLevel() > 29) {
            highQueue.offer(message);
            return message;
        }

        return message;
    }

    public void startSlideOut() {
        // The banner stays in place 600 ms before sliding out.
        slideOutAfter(600);
    }

    public void playEnterAnimation() {
        // Two-phase slide-in: 300 ms accelerating from one screen width to a third of it, then
        // 3000 ms decelerating to 10 dp; e.g. on a 1080 px screen it moves from 1080 to 360 px
        // fast, then slowly to 10 dp.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(slideView, "translationX",
                DensityUtil.getScreenWidth(context), DensityUtil.getScreenWidth(context) / 3)
                .setDuration(300);
        animator1.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(slideView, "translationX",
                DensityUtil.getScreenWidth(context) / 3, DensityUtil.dp2px(context, 10.0F))
                .setDuration(3000);
        animator2.setInterpolator(new DecelerateInterpolator());

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator1, animator2);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // On start the switcher fades out, the banner shows, and any pending low poll is
                // dropped so no text line appears during the banner.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setEnterLevelStatus(true);

                        handler.removeMessages(TYPE_LOW);
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the slide-in ends, the light sweep runs and the slide-out is scheduled.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (lightView != null) {
                            playLightAnimation();
                        }
                    }
                });
                startSlideOut();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public void slideOutAfter(long delay) {
        // Animates from the current offset to one screen width to the left; its end is what
        // resumes polling after a banner.
        slideAnimator = ObjectAnimator.ofFloat(slideView, "translationX",
                -DensityUtil.getScreenWidth(context))
                .setDuration(300);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                schedulePolls();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideAnimator.setInterpolator(new LinearInterpolator());
        slideAnimator.setStartDelay(delay);
        slideAnimator.start();
    }

    public void release() {
        // Handler messages are removed last, because cancelling a running animator also fires its
        // end callback, and these end callbacks schedule new polls.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }

        if (lightAnimator != null) {
            lightAnimator.cancel();
        }

        if (slideAnimator != null) {
            slideAnimator.cancel();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Dropping the queues discards notices not yet shown; enqueue recreates empty ones.
        highQueue = null;
        lowQueue = null;
    }

    private void pollHighQueue() {
        // Clears other pending high polls so they do not run on top of this one.
        handler.removeMessages(TYPE_HIGH);

        if (highQueue != null && !highQueue.isEmpty()) {
            Object message = highQueue.poll();

            if (message != null) {
                // While a banner plays, nothing is rescheduled here; the slide-out's end does
                // that.
                showHighLevel((EnterMessage) message);
            } else {
                schedulePolls();
            }
        } else {
            schedulePolls();
        }
    }

    private void pollLowQueue() {

        // Clears other pending low polls; showLowLevel schedules the next one itself.
        handler.removeMessages(TYPE_LOW);
        if (lowQueue != null && !lowQueue.isEmpty()) {
            Object message = lowQueue.poll();

            if (message != null) {
                showLowLevel((EnterMessage) message);
            } else {
                scheduleNextLow();
            }
        } else {
            scheduleNextLow();
        }

    }

    /**
     * With the low queue empty, the text fades out, then high is polled in 100 ms and low again in
     * 1800 ms.
     */
    private void scheduleNextLow() {
        if (handler != null) {
            fadeLevelSwitcher(false, 0);
            handler.sendEmptyMessageDelayed(TYPE_HIGH, 100);
            handler.sendEmptyMessageDelayed(TYPE_LOW, 1800);
        }
    }

    private void scheduleMessage(int type) {
        if (handler != null) {
            // The next poll of this type follows 1600 ms after a text line is shown.
            handler.sendEmptyMessageDelayed(type, 1600);
        }
    }

    private void schedulePolls() {
        if (handler != null) {
            // High is checked after 100 ms and low after 1800 ms, so a waiting banner entrant is
            // picked up before text resumes.
            handler.sendEmptyMessageDelayed(TYPE_HIGH, 100);
            handler.sendEmptyMessageDelayed(TYPE_LOW, 1800);
        }
    }

    private void showLowLevel(EnterMessage message) {
        setEnterLevelStatus(false);

        // The polled entry has already left the queue, so size() + 1 counts it; e.g. A polled with
        // B and C waiting shows A's name with 3, then clears B and C without showing them.
        if (lowQueue.isEmpty()) {
            levelSwitcher.setText(String.format("%s 加入房间", message.getUserName()));
        } else {
            levelSwitcher.setText(String.format("%s 等%d位朋友加入房间", shortenName(message.getUserName()), lowQueue.size() + 1));
            lowQueue.clear();
        }

        scheduleMessage(TYPE_LOW);
    }

    private String shortenName(String userName) {
        // Names over 7 characters are cut to 7 with "..." added; e.g. "abcdefghij" becomes
        // "abcdefg...". Only the merged line uses it.
        return userName.length() > 7 ? userName.substring(0, 7) + "..." : userName;
    }

    private void showHighLevel(EnterMessage message) {
        // Sets the click target and banner text before the slide-in starts.
        currentItem = message;
        nameText.setText(message.getUserName());
        levelText.setText(String.valueOf(message.getLevel()));
        playEnterAnimation();
    }

    /**
     * Sweeps the light view from -10 dp to 60 dp in 500 ms; it is made visible on start and not
     * hidden again here.
     */
    private void playLightAnimation() {
        lightAnimator = ObjectAnimator.ofFloat(lightView, "translationX",
                DensityUtil.dp2px(context, -10.0F),
                DensityUtil.dp2px(context, 60.0F))
                .setDuration(500);
        lightAnimator.setInterpolator(new LinearInterpolator());
        lightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        lightView.setVisibility(VISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lightAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops animations and pending polls once the view leaves the window.
        release();
    }

    @Override
    public void handleWeakMessage(Message msg) {
        switch (msg.what) {
            case TYPE_HIGH:
                pollHighQueue();
                break;
            case TYPE_LOW:
                pollLowQueue();
                break;
            default:
                break;
        }
    }

    private void setEnterLevelStatus(boolean isHigh) {
        // Banner mode fades the text out at once; text mode shows the switcher right away, since
        // the 1200 ms delay only affects fading out.
        if (isHigh) {
            fadeLevelSwitcher(false, 0);
            slideView.setVisibility(VISIBLE);
        } else {
            fadeLevelSwitcher(true, 1200);
            slideView.setVisibility(GONE);
        }
    }

    private void fadeLevelSwitcher(boolean visible, long delay) {
        // Showing sets alpha back to 1 at once, which also undoes an earlier fade.
        if (visible) {
            levelSwitcher.setAlpha(1);
            levelSwitcher.setVisibility(VISIBLE);
        } else {
            levelSwitcher.animate().alpha(0).setDuration(200).setStartDelay(delay)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Becomes GONE only after the 200 ms fade and any start delay.
                            levelSwitcher.setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
        }
    }

    /**
     * One entrant: user id, display name and level.
     */
    public static class EnterMessage {

        private long userId;
        private int level;
        private String userName;

        public EnterMessage(long userId, String name, int value) {
            this.userId = userId;
            this.userName = name;
            this.level = value;
        }

        public String getUserName() {
            return userName;
        }

        public int getLevel() {
            return level;
        }

        public long getUserId() {
            return userId;
        }

        @Override
        public boolean equals(Object obj) {
            // Equal when user name and user id match; level is ignored.
            return userName.equals(((EnterMessage)obj).getUserName())
                    && userId == ((EnterMessage)obj).getUserId();
        }
    }

    /**
     * Receives the user id of the banner entrant, or 0.
     */
    public interface ClickCallback {
        void onItemClick(long uid);
    }
}
