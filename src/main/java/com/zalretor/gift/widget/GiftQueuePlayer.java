/*
 * Plays full-screen SVGA gift animations from a priority queue one at a time, and hands other
 * gifts to a GiftRootLayout. A single background thread checks the queue every 100 ms. When no
 * gift is showing and every PlayCondition is ready, it takes the head and calls playGift. The
 * volatile giftShowing flag passes control between that thread and the main-thread callbacks: the
 * worker sets it and main-thread callbacks clear it. playGift parses a local file whose MD5
 * matches, or else the resource URL, and the parse callback shows the result on the main thread.
 * Voice gifts first get the sender's name and avatar drawn in, and release() stops the loop.
 */
package com.zalretor.gift.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.b;
import com.opensource.svgaplayer.e;
import com.opensource.svgaplayer.l;
import com.zalretor.android.lib.AppManger;
import com.zalretor.gift.download.GiftDownloadManager;
import com.zalretor.gift.log.GiftEffectLog;
import com.zalretor.gift.network.entity.GiftBean;
import com.zalretor.gift.network.entity.VoiceGiftBean;
import com.zalretor.libs.glide.ImageLoader2;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 礼物播放类
 */
public class GiftQueuePlayer {

    /**
     * One worker thread is shared by all players. Each constructor submits its own polling loop,
     * so a later player's loop starts only after an earlier loop exits through release().
     */
    private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private SVGAParser parser = new SVGAParser(AppManger.getInstance().getApp());

    /**
     * Volatile because the main thread writes it and the worker thread reads it.
     */
    private volatile boolean running = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the worker before playGift and cleared when playback ends, parsing fails, or the view
     * is gone. While it is true, nothing is taken from the queue.
     */
    private volatile boolean giftShowing = false;
    private boolean voiceShowing = false;
    /**
     * Views are held weakly, so every use checks that they have not been collected.
     */
    private WeakReference<GiftRootLayout> layoutRef;
    private WeakReference<SVGAImageView> viewRef;
    private OnGiftShownListener listener;
    private List<PlayCondition> conditions = new ArrayList<>();

    // 礼物队列
    private PriorityBlockingQueue<GiftBean> queue;

    // 语音礼物入队
    public void enqueueVoiceGift(VoiceGiftBean gift){
        // Voice gifts go straight into the play queue and bypass the play_type routing in
        // enqueueGifts.
        queue.add(gift);
    }

    public interface PlayCondition{
        boolean isReady();
    }


    public GiftQueuePlayer(GiftRootLayout layout, SVGAImageView view, OnGiftShownListener listener, Comparator<GiftBean> comparator){
        layoutRef = new WeakReference<GiftRootLayout>(layout);
        viewRef = new WeakReference<SVGAImageView>(view);
        this.listener = listener;
        running = true;
        // The loop starts before queue is assigned below. Its null check makes early iterations do
        // nothing until the queue exists.
        sExecutor.execute(queueRunner);

        if (comparator == null){
            comparator = new Comparator() {
                @Override
                public int compare(Object first, Object second){
                    return compareBeans((GiftBean)first, (GiftBean)second);
                }

                public int compareBeans(GiftBean first, GiftBean second) {
                    // 默认比较器始终返回-1
                    return -1;
                }
            };
        }

        // 11 is only the starting capacity; the queue grows without bound.
        queue = new PriorityBlockingQueue<>(11,comparator);

    }

    public void addCondition(PlayCondition condition){
        conditions.add(condition);
    }

    /**
     * Every registered condition must be ready. An empty list counts as met.
     */
    private boolean conditionsMet(){
        for (PlayCondition condition : conditions){
            if (!condition.isReady())
                return false;
        }
        return true;
    }

    private Runnable queueRunner = new Runnable() {
        @Override
        public void run() {
            while (running){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Only this thread tests and sets giftShowing here, so this loop starts at most
                // one gift per pass.
                if (queue != null && !queue.isEmpty() && !giftShowing && conditionsMet()){
                    giftShowing = true;
                    GiftBean gift = queue.poll();
                    playGift(gift);
                }
            }
        }
    };



    /**
     * Builds the parser callback for one gift. A successful parse is handed to the main thread,
     * because the view may only be changed there.
     */
    private SVGAParser.b createParseCallback(GiftBean giftBean, b callback) {
        return new SVGAParser.b(){

            @Override
            public void a(final l svgaVideoEntity) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewRef != null){
                            SVGAImageView imageView = viewRef.get();
                            if (imageView != null) {

                                // Voice gifts take the asynchronous avatar path in showVoiceGift.
                                // Other gifts are shown at once and also passed to the layout.
                                if (giftBean instanceof VoiceGiftBean)
                                    showVoiceGift((VoiceGiftBean)giftBean, imageView, svgaVideoEntity);
                                else {
                                    imageView.setImageDrawable(new com.opensource.svgaplayer.d(svgaVideoEntity));
                                    imageView.setLoops(1);
                                    imageView.a();
                                    if (layoutRef != null && layoutRef.get() != null)
                                        layoutRef.get().enqueue(giftBean);
                                    giftShowing = true;
                                    imageView.setVisibility(View.VISIBLE);
                                }
                                // This listener's no-argument method clears giftShowing and
                                // voiceShowing and hides the view, which lets the worker take the
                                // next gift.
                                imageView.setCallback(new b() {

                                    @Override
                                    public void a(int i, double v) {

                                    }

                                    @Override
                                    public void a() {
                                        giftShowing = false;
                                        if (viewRef != null) {
                                            SVGAImageView imageView = viewRef.get();
                                            if (imageView != null)
                                                imageView.setVisibility(View.GONE);
                                        }
                                        voiceShowing = false;
                                    }

                                    @Override
                                    public void b() {

                                    }
                                });
                            } else {
                                // A collected view clears the flag, so the queue does not stay
                                // blocked.
                                giftShowing = false;
                            }
                        } else {
                            giftShowing = false;
                        }
                    }
                });
            }

            @Override
            public void a() {
                // Hides the view, clears the flag, and reports the gift as failed with the message
                // "ParseCompletion error".
                if (viewRef != null){
                    SVGAImageView imageView = viewRef.get();
                    if (imageView != null)
                        imageView.setVisibility(View.GONE);
                }
                giftShowing = false;
                GiftEffectLog.reportEffectFailed(giftBean.getGfid(), "ParseCompletion error", giftBean.getResource());
            }
        };
    }


    private SVGAParser.b createDefaultParseCallback(GiftBean giftBean) {
        return createParseCallback(giftBean,null);
    }

    /**
     * Adds the user name in white at 15 dp under key "username". It then gets an avatar under key
     * "avatar": a circle-cropped image when the network is available, or the default head resource
     * when offline or when loading fails. Every route ends in showVoiceGiftView.
     */
    private void showVoiceGift(final VoiceGiftBean giftBean, final SVGAImageView imageView, final l svgaVideoEntity) {
        final Context context = imageView.getContext();
        final e dynamicEntity = new e();
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE); //Set Text color
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()));
        dynamicEntity.a(giftBean.getUserName(), textPaint, "username");

        if (NetworkUtil.isNetworkAvailable()) {
            ImageLoader2.with(context)
                    .load(giftBean.getUserAvatar())
                    .placeholder(giftBean.getDefaultHeadSource())
                    .circleCrop()
                    .dontAnimate()
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            applyAvatar((Drawable) resource, transition);
                        }
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            dynamicEntity.a(BitmapFactory.decodeResource(context.getResources(), giftBean.getDefaultHeadSource()), "avatar");
                            showVoiceGiftView(giftBean, svgaVideoEntity, dynamicEntity, imageView);
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                        }

                        public void applyAvatar(Drawable resource, Transition<? super Drawable> transition) {
                            dynamicEntity.a(((BitmapDrawable) resource).getBitmap(), "avatar");
                            showVoiceGiftView(giftBean, svgaVideoEntity, dynamicEntity, imageView);
                        }
                    });
        } else {
            dynamicEntity.a(BitmapFactory.decodeResource(context.getResources(), giftBean.getDefaultHeadSource()), "avatar");
            showVoiceGiftView(giftBean, svgaVideoEntity, dynamicEntity, imageView);
        }
    }

    /**
     * Shows the composed animation, marks a voice gift as showing and notifies the listener with
     * this gift.
     */
    private void showVoiceGiftView(VoiceGiftBean giftBean, l svgaVideoEntity, e dynamicEntry, SVGAImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(new com.opensource.svgaplayer.d(svgaVideoEntity,dynamicEntry));
            imageView.setLoops(1);
            imageView.a();
            imageView.setVisibility(View.VISIBLE);
            voiceShowing = true;
            if (listener != null)
                listener.onGiftShown(giftBean);
        }
    }


    public void playGift(GiftBean giftBean){
        if (viewRef == null || viewRef.get() == null)
            return;
        SVGAParser.b parseCompletion = createDefaultParseCallback(giftBean);
        try {
            // The expected file is the storage folder plus the lowercased MD5 plus ".svga"; an MD5
            // of "AB12" gives "ab12.svga".
            File giftFile = new File(GiftResourceLoader.giftFolder.getStoragePath() + File.separator + giftBean.getResource_md5().toLowerCase() + ".svga");
            String curMD5 = "";
            if (giftFile.exists()) {
                curMD5 = GiftDownloadManager.computeMd5(giftFile);
            }
            // The local copy is used only when its computed MD5 equals the expected one, ignoring
            // case. A missing file leaves curMD5 empty, which routes the load to the network.
            if (!TextUtils.isEmpty(curMD5) && curMD5.equalsIgnoreCase(giftBean.getResource_md5())) {
                //本地已经存在最新素材
                try {
                    // Calls the parser's private cacheKey by reflection with the resource URL, so
                    // the local parse is cached under the key the parser builds from that URL.
                    Method method = parser.getClass().getDeclaredMethod("cacheKey", String.class);
                    method.setAccessible(true);
                    String cacheKey = (String) method.invoke(parser, giftBean.getResource());
                    FileInputStream fis = new FileInputStream(giftFile);
                    parser.parse(fis, cacheKey, parseCompletion, true);
                    method.setAccessible(false);
                } catch (Exception e) {
                    GiftEffectLog.reportEffectFailed(giftBean.getGfid(), e.getMessage(), giftBean.getResource());
                    parser.parse(new URL(giftBean.getResource()), parseCompletion);
                    GiftResourceLoader.prefetchGifts(1);
                    e.printStackTrace();
                }
            } else {
                //本地没有最新文件，从网络进行拉取
                parser.parse(new URL(giftBean.getResource()), parseCompletion);
                GiftResourceLoader.prefetchGifts(1);
            }
        } catch (Exception e){
            e.printStackTrace();
            GiftEffectLog.reportEffectFailed(giftBean.getGfid(), e.getMessage(), giftBean.getResource());
            giftShowing = false;
        }
    }

    /**
     * 礼物列表入队：play_type为2的进入播放队列，play_type为1的交给GiftRootLayout
     */
    public void enqueueGifts(List<GiftBean> gifts){
        // A null list is ignored and null entries are skipped.
        if (gifts == null)
            return;
        for (int i=0; i<gifts.size(); i++) {
            if (gifts.get(i) == null)
                continue;
            // Gifts with play_type 2 go to the play queue with addCnt false. Gifts with play_type
            // 1 go to the layout with addCnt true. Any other type, or play_type 1 while the layout
            // is gone, is dropped.
            if (gifts.get(i).getPlay_type() == 2) {
                gifts.get(i).setAddCnt(false);
                queue.add(gifts.get(i));
            } else if (gifts.get(i).getPlay_type() == 1 && layoutRef != null && layoutRef.get() != null) {
                gifts.get(i).setAddCnt(true);
                layoutRef.get().enqueue(gifts.get(i));
            }
        }

    }

    public boolean isVoiceShowing() {
        return voiceShowing;
    }

    /**
     * Removes pending main-thread posts, stops the worker loop after its current sleep, empties
     * the queue and detaches the view listener. running is set true only in the constructor, so a
     * released player cannot start again.
     */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        running = false;
        queue.clear();
        if (viewRef != null) {
            SVGAImageView imageView = viewRef.get();
            if (imageView != null) {
                imageView.setCallback(null);
            }
        }
    }

    public interface OnGiftShownListener {
        void onGiftShown(VoiceGiftBean gift);
    }
}
