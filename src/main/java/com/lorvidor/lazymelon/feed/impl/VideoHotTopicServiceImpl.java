/*
 * Backs the hot-topic route: it fetches the video ranking list behind a fifteen-minute in-memory
 * cache, opens the topic or bar search screen for the current video with a report event, and loads
 * a half-page background drawable. UI calls go through a weakly held FeedPageView set by
 * setPresenter; when it is absent or collected they do nothing, except runWhenReady, which runs
 * the task directly. refreshTopics picks one of four sources for the background: the in-memory
 * drawable, a file under files/vc, a download that is also saved there, or a plain URL load. The
 * Glide callbacks store backgroundDrawable and cachedResourceName (the download path only for
 * bitmap drawables) and post an EventBus event, after which showTopicAt can apply the drawable.
 * init must run first, since it sets the context used for preferences and files.
 */
package com.lorvidor.lazymelon.feed.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.eventbus.FeedItemEvent;
import com.lorvidor.lazymelon.feed.api.FeedApi;
import com.lorvidor.lazymelon.feed.api.VideoHotTopicService;
import com.lorvidor.lazymelon.log.LogReporter;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.lazymelon.ui.feed.presenter.FeedPageView;
import com.lorvidor.lazymelon.ui.feed.presenter.VcRankConfig;
import com.lorvidor.lazymelon.ui.feed.topic.TopicList;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedVideoUtils;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.cloud.Cloud;
import com.zalretor.square.network.NetworkStateMonitor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/service/video/hot/topic")
public class VideoHotTopicServiceImpl implements VideoHotTopicService {
    /**
     * A cached topic list younger than this (15 minutes, 900000 ms) is returned without a request
     * unless the fetch is forced.
     */
    private static final long CACHE_EXPIRE_MILLIS = TimeUnit.MINUTES.toMillis(15);

    private Context context;
    /**
     * Held weakly so this service does not keep the page view reachable; every use checks both the
     * reference and its referent for null.
     */
    private WeakReference<FeedPageView> presenterRef;
    /**
     * Last ranking list whose response carried non-null data; written only inside fetchHotTopics,
     * after observeOn has moved to the main thread.
     */
    private TopicList topicCache;
    /**
     * Time of the last successful fetch; fetchHotTopics compares it using abs, so a clock moved
     * backwards by less than the window still counts as fresh.
     */
    private long lastLoadTime;
    private NetworkStateMonitor networkMonitor;
    /**
     * Together with cachedResourceName this identifies the loaded background: a hit needs the
     * current URL's file name to equal cachedResourceName and this drawable to be non-null.
     */
    private Drawable backgroundDrawable;
    private String cachedResourceName;

    @Override
    public void init(Context context) {
        // Registers with Cloud and with the default EventBus; the EventBus registration is what
        // delivers FeedItemEvent posts to onTopicRefreshEvent.
        Cloud.get().subscribe(this);
        EventBus.getDefault().register(this);
        this.context = context.getApplicationContext();
        // The monitor receives the context passed in, not the application context stored above.
        networkMonitor = new NetworkStateMonitor(context, new NetworkStateMonitor.NetworkStateListener() {
            @Override
            public void onNetworkTypeChanged(int netType) {
                // On each network type change, a non-forced fetch refreshes topicCache only if it
                // is older than 15 minutes; the emitted list is dropped and errors go only to the
                // no-op logger.
                fetchHotTopics(false).subscribe(topics -> {
                }, throwable -> logDebug("fetchHotTopics failed " + throwable));
            }

            @Override
            public void onNetworkAvailable() {
            }

            @Override
            public void onNetworkStateChanged(int state) {
            }
        });
    }

    @Subscribe
    public void onTopicRefreshEvent(FeedItemEvent event) {
        // No page attached, or the page already collected, means the event is ignored.
        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }

        presenterRef.get().bindFeed(event.getItem());
    }

    @Override
    public boolean isTopicShowing() {
        return presenterRef != null && presenterRef.get() != null && presenterRef.get().isShowing();
    }

    @Override
    public void hideTopic() {
        if (presenterRef == null || presenterRef.get() == null) {
            return;
        }

        presenterRef.get().dismiss();
    }

    @Override
    public void runWhenReady(Runnable runnable) {
        // With a live page the task is queued through postTask; otherwise it runs at once on the
        // calling thread, and a null task is skipped.
        if (presenterRef != null && presenterRef.get() != null) {
            presenterRef.get().postTask(runnable);
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    @Override
    public void setTopicVisible(boolean visible) {
        if (presenterRef != null && presenterRef.get() != null) {
            presenterRef.get().setLoading(visible);
        }
    }

    @Override
    public void showTopic(String from) {
        // Sets the vc_title_clicked flag in the SETTING preferences; isLoading returns this same
        // flag, default false.
        context.getSharedPreferences("SETTING", 0).edit().putBoolean("vc_title_clicked", true).apply();
        // An open topic page is dismissed before selectTopic starts the search screen.
        if (presenterRef != null && presenterRef.get() != null && presenterRef.get().isShowing()) {
            presenterRef.get().dismiss();
        }
        selectTopic(from);
    }

    @Override
    public boolean isLoading() {
        return context.getSharedPreferences("SETTING", 0).getBoolean("vc_title_clicked", false);
    }

    @Override
    public void selectTopic(String from) {
        // Taps inside CommonHelper's rapid-click window return before any report or navigation.
        if (CommonHelper.isRapidClick()) {
            return;
        }
        VideoData feed = VideoFeedCache.getInstance().getCurrentVideo();
        // Topic search is chosen when the current video is a topic video or the call came from
        // "more"; every other case goes to bar search.
        int isVc = (FeedVideoUtils.isTopicVideo(feed) || "more".equals(from)) ? 1 : 0;
        Postcard postcard = isVc != 0 ? ARouter.getInstance().build("/act/topicSearch") : ARouter.getInstance().build("/act/barSearch");

        // The topic list travels only to topic search, and only after a fetch has filled the
        // cache.
        if (topicCache != null && isVc != 0) {
            postcard.withParcelable("topic_list", topicCache);
        }

        Map<String, Object> args = new HashMap<>();
        boolean topicVcFrom = FeedVideoUtils.isTopicVideo(feed);
        args.put("vc", topicVcFrom ? "1" : "0");
        String style = "";
        // from must be non-null, because a switch on a null String throws NullPointerException.
        // Example: "bar_title_icon" on a non-topic video gives "channel_icon_click"; unknown
        // values leave style empty.
        switch (from) {
            case "bar_title_icon":
                style = topicVcFrom ? "vc_icon_click" : "channel_icon_click";
                break;

            case "bar_title_text":
                style = topicVcFrom ? "vc_title_click" : "channel_title_click";
                break;

            case "more":
                style = "half_page_more";
                break;

            default:
                break;
        }

        args.put("style", style);

        // vc_id is reported for topic videos or "more", category_id and vid otherwise; with no
        // current video only vc and style are sent. Example: "more" on a non-topic video reports
        // vc "0", style half_page_more and vc_id under category "channel".
        if (topicVcFrom || "more".equals(from)) {
            if (feed != null) {
                args.put("vc_id", feed.getVc_id());
            }
        } else {
            if (feed != null) {
                args.put("category_id", feed.getCategoryId());
                args.put("vid", feed.getVid());
            }
        }

        LogReporter.getInstance().reportEvent("list_show", topicVcFrom ? "vc" : "channel", args);

        // Bar search also receives category_id and vid as extras when a current video exists.
        if (isVc == 0) {
            int cateId;
            long vid;
            if (feed != null) {
                cateId = feed.getCategoryId();
                vid = feed.getVid();
                postcard.withInt("category_id", cateId);
                postcard.withLong("vid", vid);
            }
        }

        MainApplication.lastTokenTime = System.currentTimeMillis();
        postcard.withString("from", "home");
        postcard.navigation();
    }

    @Override
    public void setPresenter(FeedPageView presenter) {
        // Replaces any earlier page; only a weak reference is kept, so the caller must keep the
        // view alive.
        presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public Observable<TopicList> fetchHotTopics(boolean force) {
        // Example: a cache loaded 10 minutes ago is emitted immediately, while one loaded 20
        // minutes ago triggers a request.
        if (!force) {
            long currentTimeMillis = System.currentTimeMillis();
            if (topicCache != null
                    && Math.abs(currentTimeMillis - lastLoadTime) <= CACHE_EXPIRE_MILLIS) {
                return Observable.just(topicCache);
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // If building the body fails, a new empty TopicList is emitted instead of an error.
            jsonObject.put("length", 50);
        } catch (JSONException e) {
            return Observable.just(new TopicList());
        }

        // The request runs on the io scheduler and flatMap runs on the main thread, so topicCache
        // and lastLoadTime are only written there; network errors reach the subscriber's error
        // handler.
        return Speedy.get().appendObservalApi(FeedApi.class).getVideoRanking(jsonObject.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((Function<RealRsp, Observable<TopicList>>) rsp -> {
                    // A missing response or missing data yields TopicList.EMPTY and leaves the
                    // cache and timestamp untouched, so the next call requests again.
                    if (rsp == null || rsp.data == null) {
                        return Observable.just(TopicList.EMPTY);
                    }
                    // The cast requires data to be a TopicList; any other type throws
                    // ClassCastException inside flatMap and arrives as an error.
                    topicCache = (TopicList) rsp.data;
                    lastLoadTime = System.currentTimeMillis();
                    return Observable.just((TopicList) rsp.data);
                });

    }

    @Override
    public void refreshTopics() {
        String resourceUrl = VcRankConfig.getRankHalfBackground();
        // No configured background URL means nothing is loaded and no event is posted.
        if (TextUtils.isEmpty(resourceUrl)) {
            logDebug("loadResource, vc_rank_half_bg is null");
            return;
        }

        // The last path segment names the cached file; a URL without '/' or ending in '/' gives an
        // empty name and the load is abandoned.
        String fileName = fileNameFromUrl(resourceUrl);
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        // An in-memory hit only reposts the ready event, with no disk or network work.
        if (fileName.equals(cachedResourceName) && backgroundDrawable != null) {
            logDebug("loadResource, cache hit");
            postResourceUpdate();
            return;
        }

        File resourceDir = getResourceDir();
        // If the directory is missing and cannot be created, the URL load keeps the drawable in
        // memory but writes no file.
        if (!resourceDir.exists() && !resourceDir.mkdir()) {
            logDebug("loadResource, mkdir failed");
            loadResourceFromUrl(resourceUrl);
            return;
        }
        logDebug("loadResource, vc_rank_half_bg " + resourceUrl);
        logDebug("loadResource, resourceDir " + resourceDir + " fileName " + fileName);
        File resourceFile = new File(resourceDir, fileName);
        // An existing file is decoded from disk; otherwise the image is downloaded and saved only
        // when the directory has more than 10 MB free, else loaded from the URL alone.
        if (resourceFile.exists()) {
            logDebug("loadResource, resource already exist");
            loadResourceFromFile(resourceFile);
        } else {
            if (isDirWritable(resourceDir)) {
                downloadToFile(resourceUrl, resourceFile);
            } else {
                loadResourceFromUrl(resourceUrl);
            }
        }
    }

    private void postResourceUpdate() {
        // Called when a load path finishes; posts a ShareInfoPlaceholder event on the default
        // EventBus.
        EventBus.getDefault().post(new ShareInfoPlaceholder());
    }

    @Override
    public void showTopicAt(String url, View hostView) {
        // The view's background changes only when the drawable came from the same file name as
        // url. A null url does not throw here, because fileNameFromUrl returns an empty string.
        if (fileNameFromUrl(url).equals(cachedResourceName) && backgroundDrawable != null) {
            hostView.setBackground(backgroundDrawable);
        }
    }

    private File getResourceDir() {
        // Background files live in the app's files/vc directory; saveBitmap calls
        // FileUtils.deleteRecursivelyByPath on it before each write.
        return new File(context.getFilesDir(), "vc");
    }

    private String fileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // Examples: "a/b/bg.png" gives "bg.png", "a/b/" gives "", and "bg.png" with no slash gives
        // "".
        int lastIndexOf = url.lastIndexOf('/');
        if (lastIndexOf == -1) {
            return "";
        }

        return url.substring(lastIndexOf + 1);
    }

    private boolean isDirWritable(File dir) {
        logDebug("isDirWritable, usableSpace " + dir.getUsableSpace());
        // The threshold is 1024 * 1024 * 10 = 10485760 bytes; exactly that much free space counts
        // as not writable.
        return dir.getUsableSpace() > (1024 * 1024 * 10);
    }

    /**
     * The result is kept only in memory. cachedResourceName comes from the URL, so a later refresh
     * with the same URL is an in-memory hit.
     */
    private void loadResourceFromUrl(String url) {
        logDebug("loadResource from url " + url);
        Glide
                .with(context)
                .load(url)
                .into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        applyDrawable(resource, transition);
                    }

                    public void applyDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        backgroundDrawable = resource;
                        cachedResourceName = fileNameFromUrl(url);
                        logDebug("loadResource from url " + url + " DONE");
                        postResourceUpdate();
                    }
                });
    }

    private void loadResourceFromFile(final File file) {
        logDebug("loadResource from file " + file);
        Glide
                .with(context)
                .load(Uri.fromFile(file))
                .into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        applyDrawable(resource, transition);
                    }

                    public void applyDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        backgroundDrawable = resource;
                        cachedResourceName = file.getName();
                        logDebug("loadResource from file " + file + " DONE");
                        postResourceUpdate();
                    }
                });
    }

    /**
     * Glide delivers the drawable on the main thread, the PNG write runs on UiThreadPool, and the
     * ready event is scheduled back onto the main thread.
     */
    private void downloadToFile(final String url, final File file) {
        logDebug("loadResource from url " + url + ", save to file " + file);
        Glide
                .with(context)
                .load(url)
                .into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        applyDrawable(resource, transition);
                    }

                    // Moves the save off the main thread because saveBitmap does file deletion and
                    // PNG compression.
                    public void applyDrawable(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        UiThreadPool.getInstance().execute(() -> {
                            saveAndNotify(resource, file, url);
                        });
                    }

                    private void saveAndNotify(Drawable resource, File file, String url) {
                        cacheDrawable(resource, file);
                        logDebug("loadResource from url " + url + ", save to file " + file + " DONE");
                        // cacheDrawable schedules its field writes before this post is scheduled,
                        // so listeners of the event already see the new drawable. The event is
                        // still posted when the drawable was not a bitmap and nothing was stored.
                        AndroidSchedulers.mainThread().scheduleDirect(() -> postResourceUpdate());
                    }
                });
    }

    private void cacheDrawable(Drawable drawable, File file) {
        // Only BitmapDrawables are written; any other drawable is neither saved nor kept in
        // memory.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        saveBitmap(((BitmapDrawable) drawable).getBitmap(), file);
        // The fields are set on the main thread even when saveBitmap failed, since saveBitmap
        // catches its own exceptions.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            backgroundDrawable = drawable;
            cachedResourceName = file.getName();
        });
    }

    private void saveBitmap(Bitmap bitmap, File file) {
        FileOutputStream fos = null;
        try {
            // Any exception, including compress returning false, deletes the partial file, and a
            // failed close deletes it too.
            FileUtils.deleteRecursivelyByPath(file.getParent(), false);
            fos = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                throw new IOException("compress failed");
            }
        } catch (Exception e) {
            file.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    file.delete();
                }
            }
        }
    }

    // Debug logging is switched off.
    private void logDebug(String msg) {
    }
}
