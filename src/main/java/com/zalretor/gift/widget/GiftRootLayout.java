/*
 * Coordinates two gift banner slots and a queue of gifts waiting to be shown. enqueue first tries
 * to merge a gift into a slot already showing the same tag. Otherwise insertGift adds a recently
 * shown count, merges with a queued gift of the same tag, or queues it under its sort number.
 * showNext fills a free slot when a gift lands in an empty queue and whenever a slot's out
 * animation ends. That animation starts when a slot reports through onSlotChanged that its time is
 * up, and init must run before any gift arrives.
 */
package com.zalretor.gift.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.zalretor.android.jarvis.R;
import com.zalretor.gift.network.entity.GiftBean;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class GiftRootLayout extends LinearLayout
        implements Animation.AnimationListener, GiftSlotCallback {

    public final String className = GiftRootLayout.class.getSimpleName();


    // 两个展示礼物槽位
    private GiftItemLayout firstSlot;
    private GiftItemLayout secondSlot;

    private Animation firstInAnim;
    private Animation firstOutAnim;

    private Animation secondInAnim;
    private Animation secondOutAnim;


    // 计数器
    private AtomicLong sortCounter = new AtomicLong();

    // 待展示的有序队列
    private volatile TreeMap<Long, GiftBean> pendingGifts = new TreeMap<>(new Comparator<Long>() {
        @Override
        public int compare(Long o1, Long o2) {
            return compareKeys(o1, o2);
        }

        // Reverses Long order, so iteration and firstKey yield the highest, newest sort number
        // first: with keys 3, 5 and 7 queued, 7 is shown next.
        public int compareKeys(Long k1, Long k2) {
            return k2.compareTo(k1);
        }
    });

    // 近5s送出/展示的礼物
    private HashMap<String, GiftBean> recentGifts = new HashMap<>();

    public GiftRootLayout(Context context) {
        this(context, null);
    }

    public GiftRootLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftRootLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each slot gets its own in and out animations so the slots animate independently; only the
     * out animations report back here, and slots report their release through onSlotChanged.
     */
    public void init(Activity activity, GiftItemLayout leftSlot, GiftItemLayout rightSlot) {
        firstInAnim = AnimationUtils.loadAnimation(activity, R.anim.live_gift_in);
        firstInAnim.setFillAfter(true);
        firstOutAnim = AnimationUtils.loadAnimation(activity, R.anim.live_gift_out);
        firstOutAnim.setFillAfter(true);

        secondInAnim = AnimationUtils.loadAnimation(activity, R.anim.live_gift_in);
        secondInAnim.setFillAfter(true);
        secondOutAnim = AnimationUtils.loadAnimation(activity, R.anim.live_gift_out);
        secondOutAnim.setFillAfter(true);

        firstOutAnim.setAnimationListener(this);
        secondOutAnim.setAnimationListener(this);

        firstSlot = leftSlot;
        secondSlot = rightSlot;

        leftSlot.setAnimListener(this);
        rightSlot.setAnimListener(this);
    }

    public void enqueue(GiftBean gift) {
        // The sort number is assigned even when the gift later merges into a slot or into a queued
        // gift.
        gift.setSortNum(sortCounter.getAndIncrement());
        if (pendingGifts == null) {
            return;
        }

        String tag = GiftItemLayout.buildTag(gift);

        // A gift merges into a showing slot only when it is flagged isAddCnt, its tag matches, and
        // the show times differ by at most 2000000000 either way. For example, 1000000000 and
        // 2500000000 differ by 1500000000 and merge.
        if (firstSlot != null
                && gift.isAddCnt()
                && TextUtils.equals(firstSlot.getMyTag(), tag)
                && (Math.abs(gift.getShowTs() - firstSlot.getShowTs()) <= 2000000000l)) {

            firstSlot.addGift(gift);

        } else if (secondSlot != null
                && gift.isAddCnt()
                && TextUtils.equals(secondSlot.getMyTag(), tag)
                && (Math.abs(gift.getShowTs() - secondSlot.getShowTs()) <= 2000000000l)) {

            secondSlot.addGift(gift);

        } else {
            insertGift(gift);
        }
    }

    public void insertGift(GiftBean gift) {

        if (pendingGifts == null) {
            return;
        }

        // Adds the count of a same-tag gift that left the queue within 5000000000 show-time units,
        // so a gift shown with 3 followed by one of 2 is queued as 5.
        mergeRecent(gift);

        // Only an insert into an empty queue calls showNext; later gifts wait until an out
        // animation ends.
        if (pendingGifts.isEmpty()) {
            pendingGifts.put(gift.getSortNum(), gift);
            showNext();

        } else {

            if (gift.isAddCnt()) {

                // A queued gift with the same tag is replaced by this one, carrying the summed
                // count and the old sort number so it keeps its place. Returning at once avoids
                // iterating the key set after the removal.
                for (Long key : pendingGifts.keySet()) {

                    GiftBean queued = pendingGifts.get(key);
                    String tag = GiftItemLayout.buildTag(gift);
                    if (tag.equals(GiftItemLayout.buildTag(queued))) {

                        // 同一个礼物，沿用原来的 sortNum 作为 key
                        pendingGifts.remove(queued.getSortNum());

                        gift.setGcnt(queued.getGcnt() + gift.getGcnt());
                        gift.setSortNum(queued.getSortNum());
                        pendingGifts.put(queued.getSortNum(), gift);
                        return;
                    }
                }
            }

            pendingGifts.put(gift.getSortNum(), gift);
        }
    }

    // 合并 5s 内送出/展示的礼物
    private void mergeRecent(GiftBean giftBean) {

        if (!giftBean.isAddCnt()) {
            return;
        }

        GiftBean recent = recentGifts.remove(GiftItemLayout.buildTag(giftBean));

        if (recent != null
                && (Math.abs(giftBean.getShowTs() - recent.getShowTs()) <= 5000000000l)) {

            giftBean.setGcnt(recent.getGcnt() + giftBean.getGcnt());
        }
    }

    /**
     * Fills at most one slot per call, the first slot before the second, and does nothing when
     * both are busy.
     */
    public void showNext() {

        if (isQueueEmpty()) {
            return;
        }

        if (firstSlot.getState() == 0) {

            firstSlot.setData(getGift());
            firstSlot.setVisibility(VISIBLE);
            firstInAnim.reset();
            firstSlot.startAnimation(firstInAnim);
            firstSlot.playEnterAnimation();


        } else if (secondSlot.getState() == 0) {
            secondSlot.setData(getGift());
            secondInAnim.reset();
            secondSlot.setVisibility(VISIBLE);
            secondInAnim.reset();
            secondSlot.startAnimation(secondInAnim);
            secondSlot.playEnterAnimation();
        }
    }

    public GiftBean getGift() {

        GiftBean gift = null;

        if (!pendingGifts.isEmpty()) {

            // Takes the first entry, which is the highest sort number, and remembers isAddCnt
            // gifts by tag for mergeRecent.
            for (Map.Entry<Long, GiftBean> entry : pendingGifts.entrySet()) {

                gift = entry.getValue();
                break;
            }

            pendingGifts.remove(pendingGifts.firstKey());

            if (gift.isAddCnt()) {
                recentGifts.put(GiftItemLayout.buildTag(gift), gift);
            }
        }

        return gift;
    }

    public boolean isQueueEmpty() {
        return pendingGifts == null || pendingGifts.isEmpty();
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        showNext();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onSlotChanged(int index) {
        // A slot with index 0 starts the second slot's out animation and index 1 the first slot's;
        // other indexes do nothing. When the out animation ends, showNext runs.
        switch (index) {

            case 0:
                secondOutAnim.reset();
                secondSlot.startAnimation(secondOutAnim);
                break;

            case 1:
                firstOutAnim.reset();
                firstSlot.startAnimation(firstOutAnim);
                break;
        }
    }
}
