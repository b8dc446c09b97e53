package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import backend.BackendRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.ui.mine.UserFragment;
import com.lorvidor.lazymelon.ui.mine.VideoTabTest;
import com.lorvidor.lazymelon.util.memcache.MemoryCache;
import com.lorvidor.lazymelon.utilView.MyVerticalViewPager;
import com.lorvidor.uhplayer.IjkVideoView;
import com.zalretor.android.jarvis.JarvisApplication;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import uhuh.ugc.shark.CacheFiles;
import uhuh.ugc.shark.UgcEditActivity;

/** Issue 5: a list of videos opened as the square does (route /act/myVideo); issue 49: one's own published video, from 作品. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyVideoActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    /**
     * Opened from the square with one video: it is fetched and plays, the next ones come from the
     * square's list, and a swipe up plays the next.
     */
    @Test
    public void aSwipeUpPlaysTheNextVideoTheSquareListGave() throws Exception {
        MyVideoActivity activity = open(1001);
        MyVerticalViewPager pager = activity.findViewById(R.id.video_view_pager);
        for (int i = 0; i < 300 && !(pager.getAdapter().getCount() > 1 && playing(activity.getWindow().getDecorView())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertTrue(playing(activity.getWindow().getDecorView()));
        assertTrue(backend.server.received("api/video/get/one/").get(0).contains("1001"));
        assertFalse(backend.server.received("api/square/list/video/").isEmpty());

        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 1200, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300, 1200 - i * 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 200, 0));
        for (int i = 0; i < 300 && !(pager.getCurrentItem() == 1 && playing(activity.getWindow().getDecorView())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertEquals(1, pager.getCurrentItem());
        assertTrue(playing(activity.getWindow().getDecorView()));
    }

    /** A video the server no longer has: the screen closes. */
    @Test
    public void aVideoTheServerDoesNotHaveClosesTheScreen() throws Exception {
        MyVideoActivity activity = open(9999);
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertTrue(activity.isFinishing());
    }

    /**
     * A clip published from the gallery (route /act/ugcHost) through the editor shows first in 我的 → 视频 → 作品 and,
     * tapped, plays the file it uploaded, which the stand-in serves.
     */
    @Test
    public void aPublishedClipPlaysFromMyVideos() throws Exception {
        StartMain.pointAt(backend.server);
        VideoTabTest.signedIn(backend, "1001");
        StartMain host = new StartMain();
        UserFragment mine = VideoTabTest.mineTab(host);
        // the device's gallery: a clip made with ffmpeg, listed by the media store
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getFilesDir(), "clip.mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=360x640:rate=15",
                "-t", "7", "-pix_fmt", "yuv420p", clip.getPath()).redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        MatrixCursor videos = new MatrixCursor(new String[] {"_id", "_data", "duration", "_size"});
        videos.addRow(new Object[] {1, clip.getPath(), 7000L, clip.length()});
        for (String path : new String[] {clip.getPath(), CacheFiles.getForkForkVideoCacheFile(app, clip.getPath()).getPath()}) {
            // what a device's retriever reads from the file (Robolectric's reads no file)
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "400000");
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new UgcPublishTest.MediaStoreOf(videos));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ARouter.getInstance().build("/act/ugcHost").withInt("category_id", 3).withString("category", "生活").navigation(host.top());
        host.runUntil("UGCHostActivity", Duration.ofSeconds(10));
        UGCHostActivity gallery = (UGCHostActivity) host.top();
        ((RecyclerView) gallery.findViewById(R.id.recyler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1300);
        long t = SystemClock.uptimeMillis();
        gallery.findViewById(R.id.ugc_album_next).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        gallery.findViewById(R.id.ugc_album_next).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        host.runUntil("UgcEditActivity", Duration.ofSeconds(10));
        UgcEditActivity editor = (UgcEditActivity) host.top();
        for (int i = 0; i < 600 && editor.getSupportFragmentManager().findFragmentByTag("transfer") != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        editor.findViewById(R.id.ugc_edit_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.ugc_publish_send).performClick();
        for (int i = 0; i < 1500 && !ClientConfig.getVideoPublishSucc(app).equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        mine.getView().findViewById(R.id.video).performClick();
        host.runUntil("VideoTabActivity", Duration.ofSeconds(5));
        android.webkit.WebView web = host.top().findViewById(R.id.jw_uservideo);
        VideoTabTest.pageCall(web, "loadData", "{}");
        String shown = shadowOf(web).getLastEvaluatedJavascript();
        VideoTabTest.pageCall(web, "request", "{\"data\":{\"action\":\"click\",\"data\":{\"position\":0}}}");
        host.runUntil("MyVideoActivity", Duration.ofSeconds(5));
        MyVideoActivity player = (MyVideoActivity) host.top();
        for (int i = 0; i < 300 && !playing(player.getWindow().getDecorView()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertTrue(playing(player.getWindow().getDecorView()));
        String url = player.getCurrentVideoData().getPlayUrl();
        // the page's list (its JSON's slashes escaped) holds it
        assertTrue(url + " in " + shown, url.startsWith(backend.server.url() + "media/") && shown.contains(url.replace("/", "\\/")));
        byte[] served;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(served.length > 1000 && backend.server.received("api/video/upload/").get(0)
                .contains(new String(served, java.nio.charset.StandardCharsets.ISO_8859_1)));
        host.closeAll();
        VideoTabTest.signedOut();
    }

    private MyVideoActivity open(long... vids) throws Exception {
        StartMain.pointAt(backend.server);
        RuntimeEnvironment.getApplication().getSharedPreferences(JarvisApplication.HOST_SETTINGS, 0).edit()
                .putString("game_host", backend.server.host()).commit();
        MainApplication.initArouter();
        List<VideoData> list = new ArrayList<>();
        for (long vid : vids) {
            VideoData video = new VideoData();
            video.setVid(vid);
            video.setPlayUrl(backend.server.url() + "media/" + vid + ".mp4");
            list.add(video);
        }
        MemoryCache.getInstance().put("id_data_list", list);
        ARouter.getInstance().build("/act/myVideo").withString("videoIndex", "0").withString("isOwner", "0")
                .withInt("play_source", 8).navigation(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MyVideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    public static boolean playing(View v) {
        if (v instanceof IjkVideoView) {
            return ((IjkVideoView) v).isPlaying();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (playing(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
