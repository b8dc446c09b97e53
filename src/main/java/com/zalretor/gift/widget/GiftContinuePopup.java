/*
 * Shows a combo-send popup over an anchor view whose progress bar drains over five seconds and
 * then closes the window. show() places and opens the window and starts the countdown. Pressing
 * the content stops the countdown and refills the bar. While the press is held, the handler runs
 * the continue action every 125 ms and adds one to the shown count. Releasing starts a fresh
 * countdown. Totals are kept in GiftCountCache by gift id, so a new popup can carry on a combo
 * within five seconds, and show() must run before any press because counting reads the gift it
 * stores.
 */
package com.zalretor.gift.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvidor.lazymelon.util.CollectionUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.gift.network.entity.Gift;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 礼物连送
 */

public class GiftContinuePopup {

    /**
     * Amount added to the running total on each repeat tick while the press is held.
     */
    private final int comboStep = 1;

    private PopupWindow popupWindow;
    private View contentView;
    private TextView countText;
    private ProgressBar progressBar;
    private ObjectAnimator countDownAnimator;
    private TextView tipText;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. The handler reads it to decide
     * whether to schedule another tick, and the animator end reads it to decide whether to
     * dismiss.
     */
    private boolean touching = false;

    private PopupWindow.OnDismissListener dismissListener;

    private ContinueListener listener;
    private Activity activity;
    private long giftId;
    private Gift gift;

    public void setListener(ContinueListener listener) {
        this.listener = listener;
    }

    private Runnable continueAction;

    public void setContinueAction(Runnable continueAction) {
        this.continueAction = continueAction;
    }

    public void setOnDismissLisener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }

    public interface ContinueListener {
    }

    /**
     * Keeps recent combo totals per gift, each valid for 5000 ms after its last write. Instances
     * are shared through a static map of weak references keyed by gift id, so an instance survives
     * only while something holds it strongly, here the static sCountCache field.
     */
    public static class GiftCountCache {
        private static LongSparseArray<WeakReference<GiftCountCache>> sCache = new LongSparseArray<>();

        // 本地的礼物计数在5000ms内有效
        private final int expireMillis = 5000;
        private LongSparseArray<Integer> counts;
        private LongSparseArray<Long> timestamps;

        private GiftCountCache() {
            counts = new LongSparseArray<>();
            timestamps = new LongSparseArray<>();
        }

        /**
         * Returns the live instance for giftId. If no entry exists, or its weak reference has been
         * cleared, the stale entry is removed and a new instance is registered and returned.
         */
        public static GiftCountCache getInstance(long giftId) {
            WeakReference<GiftCountCache> cacheWeakRef = sCache.get(giftId);
            if (cacheWeakRef != null) {
                GiftCountCache cache = cacheWeakRef.get();
                if (cache != null) {
                    return cache;
                } else {
                    sCache.remove(giftId);
                    cache = new GiftCountCache();
                    sCache.put(giftId, new WeakReference<>(cache));
                    return cache;
                }
            } else {
                GiftCountCache cache = new GiftCountCache();
                sCache.put(giftId, new WeakReference<>(cache));
                return cache;
            }
        }

        /**
         * Returns 0 unless a count was stored within the last 5000 ms. For example, a count stored
         * at t=1000 is returned at t=6000 but gives 0 at t=6001.
         */
        public int getCount(long giftId) {
            if (isValid(giftId)) {
                return counts.get(giftId);
            }
            return 0;
        }

        /**
         * Every write refreshes the timestamp, so an ongoing combo keeps pushing its expiry
         * forward.
         */
        public void putCount(long giftId, int count) {
            counts.put(giftId, count);
            timestamps.put(giftId, System.currentTimeMillis());
        }

        public boolean isValid(long giftId) {
            Long timestamp = timestamps.get(giftId);
            if (timestamp != null && System.currentTimeMillis() - timestamp <= expireMillis) {
                return true;
            }
            return false;
        }

        /**
         * Drops only the registry entry; an instance that is still referenced keeps its data.
         */
        public static void remove(long giftId) {
            sCache.remove(giftId);
        }

        public long getTimestamp(long giftId) {
            Long timestamp = timestamps.get(giftId);
            return timestamp != null ? timestamp : 0;
        }
    }

    /**
     * Shared by every popup; each constructor reassigns it to the cache for its own gift id.
     */
    private static GiftCountCache sCountCache;

    public GiftContinuePopup(Activity activity, long giftId) {
        this.activity = activity;
        this.giftId = giftId;
        sCountCache = GiftCountCache.getInstance(giftId);
        contentView = LayoutInflater.from(activity).inflate(R.layout.gift_send_continue, null);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pb_count_down_top);
        countText = (TextView) contentView.findViewById(R.id.tv_count);
        tipText = (TextView) contentView.findViewById(R.id.tip);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // The flag is set before cancelCountDown because cancelling an ObjectAnimator
                    // also fires onAnimationEnd, and the flag stops that from dismissing the
                    // window.
                    touching = true;
                    //取消倒计时
                    cancelCountDown();
                    // Matches the max of 1000 set in startCountDown, so the bar shows full while
                    // pressed.
                    progressBar.setProgress(1000);
                    if (continueAction != null) {
                        handler.sendMessageDelayed(handler.obtainMessage(1), 125);
                    }
                    // ACTION_DOWN must be consumed, or the view would not receive the later UP or
                    // CANCEL that clears the flag and restarts the countdown.
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    touching = false;
                    // Release starts a new full five-second window in which to press again.
                    startCountDown();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the display text from the first threshold, in list order, that exceeds count. For
     * example, count 7 with thresholds 10 and 50 gives "7/10" and the tip "连送到10". The spans cover
     * only the first length characters, the digits of count, so "/10" keeps the default style.
     * When no threshold exceeds count, only the number is shown and the tip is hidden.
     */
    private void updateCount(int count, List<Gift.ThreshHold> threshHoldList) {
        String countString = count + "";
        int length = countString.length();
        int threshHold = 0;
        if (!CollectionUtil.isCollectionEmpty(threshHoldList)) {
            for (Gift.ThreshHold candidate : threshHoldList) {
                if (candidate.getThreshold() > count) {
                    threshHold = candidate.getThreshold();
                    countString += "/" + threshHold;
                    break;
                }
            }
        }

        if (threshHold != 0) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText("连送到"+threshHold+"\n有惊喜哟~");
        } else {
            tipText.setVisibility(View.INVISIBLE);
        }

        SpannableString ss = new SpannableString(countString);
        // 设置字体大小
        ss.setSpan(new AbsoluteSizeSpan(30, true), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // 设置字体前景色
        ss.setSpan(new ForegroundColorSpan(0xffffe200), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        countText.setText(ss);
        // Saving the new total lets the next addCount, and any popup built soon after, continue
        // from it.
        sCountCache.putCount(gift.getId(), count);
    }

    public void addCount(int count, List<Gift.ThreshHold> threshHoldList) {
        // Adds to the cached total. Once the cache has expired, the total restarts from count
        // alone.
        updateCount(count + sCountCache.getCount(gift.getId()), threshHoldList);
    }

    /**
     * Each call builds a new animator that drains progress linearly from 1000 to 0 over 5000 ms.
     */
    private void startCountDown() {
        progressBar.setMax(1000);
        progressBar.setProgress(1000);
        countDownAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                0).setDuration(5000);
        countDownAnimator.setInterpolator(new LinearInterpolator());
        countDownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A press that is still held at the end keeps the popup open. Release then starts
                // another countdown.
                if (!touching) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        countDownAnimator.start();
    }

    /**
     * Created on the first show and reused afterwards. Outside touches plus a background drawable
     * let a tap outside close the window.
     */
    private void createPopup() {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                // Clearing pending messages stops the repeat-tick loop once the window closes.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    public void show(View anchor, Gift gift) {
        // Cancelling a running countdown also fires onAnimationEnd, which dismisses the window
        // because no press is held. showAtLocation below then opens it again.
        cancelCountDown();
        this.gift = gift;
        if (popupWindow == null) {
            createPopup();
        }

        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);

        // Measuring with 0, 0 uses UNSPECIFIED specs, which gives the content's natural size
        // before it is shown.
        contentView.measure(0, 0);
        // Centres the popup over the anchor and lines up their bottom edges. For an anchor at
        // (100, 500) that is 80×60, with a 200×150 popup: x = 100 − (200−80)/2 = 40 and y = 500 −
        // 150 + 60 = 410.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                loc[0] - (contentView.getMeasuredWidth() - anchor.getWidth()) / 2,
                loc[1] - contentView.getMeasuredHeight() + anchor.getHeight());

        startCountDown();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    protected void cancelCountDown() {
        if (countDownAnimator != null && countDownAnimator.isRunning()) {
            countDownAnimator.cancel();
        }
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the popup.
     */
    private ContinueHandler handler = new ContinueHandler();
    private class ContinueHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is one repeat tick. It runs the action, adds comboStep using the shown
            // gift's thresholds, and schedules the next tick only while the press is still held.
            if (msg.what == 1 && continueAction != null) {
                continueAction.run();
                addCount(comboStep, gift.getThreshold());
                if (touching) { // 检查下是否真的按下
                    handler.sendMessageDelayed(handler.obtainMessage(1), 125);
                }
            }
        }
    }

}
