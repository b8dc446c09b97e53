/*
 * One gift banner slot that shows the sender avatar and name, the gift image and count, and an
 * optional receiver, and it runs a fixed display cycle. playEnterAnimation marks the slot busy and
 * slides the avatar in. When the slide ends, the count pops with a scale animation, and when that
 * ends a delayed handler message frees the slot and reports its index to the GiftSlotCallback.
 * addGift raises the shown count and restarts the pop, which pushes the release back.
 */
package com.zalretor.gift.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.ImageLoader2;
import com.zalretor.android.jarvis.R;
import com.zalretor.gift.network.entity.GiftBean;
import com.zalretor.libs.glide.ImageLoader;

public class GiftItemLayout extends LinearLayout implements Animation.AnimationListener {
    public final String className = GiftItemLayout.class.getSimpleName();
    public int index;
    public String myTag;
    public int state =0; // 0 为空 ， 1 运行中
    private GiftSlotCallback animListener;
    private RelativeLayout giftLayout;
    private CircleImageView avatarView;
    private TextView userNameView;
    private TextView messageView;
    private TextView receiverView;
    private TextView giftNumView;
    private LinearLayout numLayout;
    private ImageView giftImage;
    private Animation translateAnim;
    private Animation scaleAnim;
    private GiftBean gift;
    private long showTs; // 展示的时间截
    /**
     * Message 0 is the release posted 2000 ms after a scale animation ends. It drops other queued
     * messages, marks the slot empty and reports index so the parent can animate a slot out.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                removeCallbacksAndMessages(null);
                state = 0;
                if (null != animListener) {
                    animListener.onSlotChanged(GiftItemLayout.this.index);
                }
            }
        }
    };
    public void setBackgroundRes(int resId){
        giftLayout.setBackground(getResources().getDrawable(resId));
    }

    public GiftItemLayout(Context context) {
        this(context, null);
    }

    public GiftItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.gift_item_gift, this);
        avatarView = findViewById(R.id.crvheadimage);
        userNameView = findViewById(R.id.tv_UserName);
        messageView = findViewById(R.id.tv_Message);
        receiverView = findViewById(R.id.tv_receiver);
        giftNumView = findViewById(R.id.giftNum);
        numLayout = findViewById(R.id.ll_num);
        giftImage = findViewById(R.id.ivgift);
        giftLayout = findViewById(R.id.rl_gift);
        initTranslateAnim();
        initScaleAnim();

        if(null == attrs){
            return ;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.zalretor.gift.R.styleable.gift_GiftItemLayout);

        if (null == typedArray) {
            return ;
        }
        // Reads the first attribute of the styleable, defaulting to 0; this index is what
        // onSlotChanged later receives.
        index = typedArray.getInteger(0, 0);
        typedArray.recycle();
    }

    /**
     * Key that decides whether two gifts merge: sender id, gift id and receiver id joined by
     * dashes, with the receiver left blank when it is 0. For example, user 12 sending gift 5 to
     * nobody gives "12-5-", and to receiver 9 gives "12-5-9".
     */
    public static String buildTag(GiftBean bean){
        return String.valueOf(bean.getUserId())
                + "-"
                + String.valueOf(bean.getGfid())
                + "-"
                + (bean.getReceiver_id() == 0 ? "" : String.valueOf(bean.getReceiver_id()));
    }


    public void setData(GiftBean gift) {

        this.gift = gift;
        myTag = buildTag(gift);

        userNameView.setText(gift.getUserName());
        giftNumView.setText(gift.getGcnt() + " ");
        setShowTs(gift.getShowTs());

        // Images load only when the view sits in a live Activity; otherwise the slot keeps
        // whatever images it showed before.
        if (getContext() instanceof Activity && ImageLoader2.isContextAlive(getContext())) {
            ImageLoader.with(getContext()).load(this.gift.getUserAvatar()).placeholder(R.drawable.gift_default_avatar_unlogineds).into(avatarView);
            ImageLoader.with(getContext()).load(this.gift.getIcon()).placeholder(R.drawable.gift_default).into(giftImage);
        }


        // A receiver id of 0 means no receiver, so the gift name takes the place of the receiver
        // line.
        if(gift.getReceiver_id() == 0L){
            receiverView.setVisibility(GONE);
            messageView.setText(gift.getGname());

        }else{
            messageView.setText("送给");
            receiverView.setText(gift.getReceiver_nickname());
            receiverView.setVisibility(VISIBLE);
        }

    }

    // 更新礼物个数
    public void addGift(GiftBean gift) {
        // Cancelling the pending release first keeps the slot from freeing itself mid-merge; a new
        // release is posted only after the restarted scale animation ends.
        handler.removeMessages(0);
        // Counts add up: a slot showing 3 that receives a gift of 2 shows 5.
        this.gift.setGcnt(this.gift.getGcnt() + gift.getGcnt());
        giftNumView.setText(this.gift.getGcnt() + " ");
        this.gift.setShowTs(gift.getShowTs());

        setShowTs(gift.getShowTs());

        numLayout.clearAnimation();
        scaleAnim.cancel();
        handler.removeMessages(0);
        numLayout.startAnimation(scaleAnim);
    }

    /**
     * Call after setData; state becomes 1 at once, so showNext will not refill this slot while it
     * runs.
     */
    public void playEnterAnimation() {
        avatarView.startAnimation(translateAnim);
        state = 1;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When the enter slide finishes, the count pop starts. Any other animation ending here is
        // the scale, which schedules the release 2000 ms later.
        if (animation == translateAnim) {
            avatarView.clearAnimation();
            numLayout.startAnimation(scaleAnim);

        } else {
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void initTranslateAnim() {
        // Slides from 300 pixels left of its place to its place in 333 ms and stays there
        // afterwards.
        translateAnim = new TranslateAnimation(-300, 0, 0, 0);
        translateAnim.setDuration(333);
        translateAnim.setFillAfter(true);
        translateAnim.setAnimationListener(this);
    }

    private void initScaleAnim() {
        // Grows from half to full size around its own centre in 200 ms.
        scaleAnim = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(200);
        scaleAnim.setAnimationListener(this);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getMyTag() {
        return myTag;
    }

    public long getShowTs() {
        return showTs;
    }

    public GiftItemLayout setShowTs(long showTs) {
        this.showTs = showTs;
        return this;
    }

    public void setMyTag(String myTag) {
        this.myTag = myTag;
    }

    public GiftSlotCallback getAnimListener() {
        return animListener;
    }

    public void setAnimListener(GiftSlotCallback animListener) {
        this.animListener = animListener;
    }
}
