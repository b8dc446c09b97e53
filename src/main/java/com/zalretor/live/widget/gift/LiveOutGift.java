/*
 * Shows one gift icon and, from the user's money data, how many of that gift sit in the user's
 * bag. setData shows or hides the view, loads the image, subscribes to money changes and asks for
 * a refresh; each change runs updateFreeCount. A tap sends the gift at once when logged in, or
 * after a login check succeeds. The money listener is dropped when the view is detached from the
 * window.
 */
package com.zalretor.live.widget.gift;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.util.CollectionUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.charge.balance.UserMoneyManager;
import com.zalretor.charge.network.entity.UserMoney;
import com.zalretor.gift.network.entity.Gift;
import com.zalretor.gift.widget.CircleImageView;
import com.zalretor.live.utils.LiveLoginHelper;
import com.zalretor.live.utils.Marker;
import com.zalretor.login.base.LoginKey;

public class LiveOutGift extends RelativeLayout {

    private View container;
    private CircleImageView giftImage;
    private TextView freeCountView;
    private Gift gift;
    /**
     * Registered in setData and removed in onDetachedFromWindow, so money updates reach the badge
     * only while this view is attached.
     */
    private UserMoneyManager.UserMoneyListener chargeListener = new UserMoneyManager.UserMoneyListener() {
        @Override
        public void onUserMoneyChanged(UserMoney money) {
            updateFreeCount(money);
        }
    };
    private Marker loginListener = new Marker() {

    };

    /**
     * The badge stays visible only when a bag entry with this gift's id has a count above zero; a
     * missing gift, missing money or an empty bag list hides it.
     */
    private void updateFreeCount(UserMoney money) {
        if (gift != null && money != null && !CollectionUtil.isCollectionEmpty(money.getBags()) ) {
            boolean hasGift = false;
            for (UserMoney.Bag bag: money.getBags()) {
                // The loop stops at the first entry whose id matches; a count of 0 leaves hasGift
                // false, so the badge is hidden.
                if (bag.getGift_id() == gift.getId()) {
                    if (bag.getCount() > 0) {
                        hasGift = true;
                        freeCountView.setVisibility(VISIBLE);
                        freeCountView.setText(bag.getCount() + "");
                        // Stores the bag count on the gift itself, so listeners that receive it in
                        // sendGift also see it.
                        gift.setFreeCount(bag.getCount());
                    }
                    break;
                }
            }
            if (!hasGift) {
                freeCountView.setVisibility(GONE);
            }
        } else {
            freeCountView.setVisibility(GONE);
        }
    }

    private OnGiftSelectListener giftListener;

    /**
     * Returns this view so calls can be chained after construction.
     */
    public LiveOutGift setOnGiftSelectListener(OnGiftSelectListener listener) {
        this.giftListener = listener;
        return LiveOutGift.this;
    }

    public LiveOutGift(Context context) {
        this(context, null);
    }

    public LiveOutGift(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveOutGift(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        container = inflate(context, R.layout.live_gift_round_item, this);
        giftImage = container.findViewById(R.id.iv_gift_view);
        freeCountView = container.findViewById(R.id.tv_free_count);

        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gift with id 0 is also rejected by setData, so a tap does nothing until valid
                // data has been set.
                if (gift == null || gift.getId() == 0) return;
                if (UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
                    if (giftListener != null) {
                        giftListener.sendGift(gift, 1, false);
                    }
                } else {
                    // The context given to the constructor must be a FragmentActivity here, or the
                    // cast throws; the third argument of sendGift is true only on this path, after
                    // login.
                    LiveLoginHelper.checkLogin((FragmentActivity) context, new LoginKey() {
                        @Override
                        public void onLoginSuccess() {
                            if (giftListener != null) {
                                giftListener.sendGift(gift, 1, true);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A null gift, id 0 or an empty image URL hides the whole view and keeps the previous gift
     * field unchanged.
     */
    public void setData(Gift gift) {
        if (gift == null || gift.getId() == 0 || TextUtils.isEmpty(gift.getImageUrl())) {
            setVisibility(GONE);
            return;
        }
        this.gift = gift;
        Glide.with(giftImage).load(gift.getImageUrl()).into(giftImage);
        setVisibility(VISIBLE);
        UserMoneyManager.addListener(chargeListener);
        UserMoneyManager.refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        UserMoneyManager.removeListener(chargeListener);
        super.onDetachedFromWindow();
    }

    public interface OnGiftSelectListener {
        /**
         * 赠送礼物
         */
        void sendGift(Gift gift, int count, boolean isClick);
    }
}
