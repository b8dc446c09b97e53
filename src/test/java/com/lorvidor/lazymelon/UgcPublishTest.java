package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import backend.BackendRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.ui.mine.VideoTabTest;
import com.google.gson.JsonElement;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import uhuh.ugc.shark.CacheFiles;
import uhuh.ugc.shark.UgcEditActivity;

/**
 * Publishing a video: a clip picked in the gallery (route /act/ugcHost) goes through the editor
 * (a subtitle, a mosaic box), whose ffmpeg pipeline makes the video and its cover, and is uploaded to the stand-in; the gallery
 * takes no clip under five seconds, the editor none over a minute, and a clip shorter than two seconds is refused before anything is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UgcPublishTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void aClipPickedInTheGalleryIsEditedAndPublished() throws Exception {
        StartMain.pointAt(backend.server);
        StartMain host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USER_INFO_SP_V", 0).edit().putString("uh_u_i_v", "1001").commit();
        com.lorvidor.lazymelon.chatgroup.ChatTabTest.signIn(backend, "13800001001");
        // the device's gallery: two clips made with ffmpeg, listed by the media store
        MatrixCursor videos = new MatrixCursor(new String[] {"_id", "_data", "duration", "_size"});
        for (int i = 1; i <= 2; i++) {
            File clip = new File(app.getFilesDir(), "clip" + i + ".mp4");
            Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=360x640:rate=15",
                    "-t", String.valueOf(5 + i), "-pix_fmt", "yuv420p", clip.getPath()).redirectErrorStream(true).start();
            assertEquals(0, p.waitFor());
            videos.addRow(new Object[] {i, clip.getPath(), (5 + i) * 1000L, clip.length()});
            readable(clip.getPath(), (5 + i) * 1000);
        }
        readable(CacheFiles.getForkForkVideoCacheFile(app, new File(app.getFilesDir(), "clip2.mp4").getPath()).getPath(), 7000);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreOf(videos));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        int before = backend.server.store.get("mine").getAsJsonObject().getAsJsonArray("videos").size();

        ARouter.getInstance().build("/act/ugcHost").withInt("category_id", 3).withString("category", "生活").navigation(host.top());
        host.runUntil("UGCHostActivity", Duration.ofSeconds(10));
        UGCHostActivity gallery = (UGCHostActivity) host.top();
        RecyclerView grid = gallery.findViewById(R.id.recyler_view);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1300);
        tap(gallery.findViewById(R.id.ugc_album_next));
        host.runUntil("UgcEditActivity", Duration.ofSeconds(10));
        UgcEditActivity editor = (UgcEditActivity) host.top();
        for (int i = 0; i < 600 && editor.getSupportFragmentManager().findFragmentByTag("transfer") != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // a subtitle: its style, its text typed in the edit bar, confirmed
        editor.findViewById(R.id.ugc_edit_controll_texture_3).performClick();
        ((android.widget.EditText) editor.findViewById(R.id.ugc_fin_bottom_edit_ass_et)).setText("生日快乐");
        editor.findViewById(R.id.ugc_fin_bottom_edit_ass_sure_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.ugc_edit_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // from the preview, a mosaic box added and confirmed
        editor.findViewById(R.id.iv_publish_mosaic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.iv_add_mosaic).performClick();
        editor.findViewById(R.id.ugc_edit_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.ugc_publish_send).performClick();
        String published = ClientConfig.getVideoPublishSucc(app);
        for (int i = 0; i < 1500 && !published.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        String upload = backend.server.received("api/video/upload/").get(0);
        assertTrue(upload.contains("name=\"video\"") && upload.contains("name=\"icon\""));
        // the new video is the user's, titled with the subtitle's text
        JsonElement added = backend.server.store.get("mine").getAsJsonObject().getAsJsonArray("videos").get(before);
        assertEquals(1001, added.getAsJsonObject().get("authorId").getAsLong());
        assertEquals("生日快乐", added.getAsJsonObject().get("desc").getAsString());
        assertEquals(published, ShadowToast.getTextOfLatestToast());
        // the success screen shows the editor's cover; a tap closes it
        host.runUntil("UgcSuccessActivity", Duration.ofSeconds(10));
        ImageView cover = (ImageView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap() != null);
        cover.performClick();
        host.runUntil("FourFeedActivity", Duration.ofSeconds(5));
        assertEquals("FourFeedActivity", host.top().getClass().getSimpleName());
        // 我的 → 视频 → 作品 lists it first; tapped, it plays the uploaded file, served by the stand-in
        host.top().findViewById(R.id.four_feed_bottom_tab_myself).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("bottom_tab_myself").getView()
                .findViewById(R.id.video).performClick();
        host.runUntil("VideoTabActivity", Duration.ofSeconds(5));
        WebView web = host.top().findViewById(R.id.jw_uservideo);
        VideoTabTest.pageCall(web, "loadData", "{}");
        VideoTabTest.pageCall(web, "request", "{\"data\":{\"action\":\"click\",\"data\":{\"position\":0}}}");
        host.runUntil("MyVideoActivity", Duration.ofSeconds(5));
        MyVideoActivity player = (MyVideoActivity) host.top();
        for (int i = 0; i < 300 && !MyVideoActivityTest.playing(player.getWindow().getDecorView()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertTrue(MyVideoActivityTest.playing(player.getWindow().getDecorView()));
        String url = player.getCurrentVideoData().getPlayUrl();
        byte[] served;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(url, url.startsWith(backend.server.url() + "media/") && served.length > 1000
                && upload.contains(new String(served, java.nio.charset.StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void theGalleryRefusesAClipUnderFiveSeconds() throws Exception {
        StartMain.pointAt(backend.server);
        StartMain host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getFilesDir(), "short.mp4");
        Files.write(clip.toPath(), new byte[2048]);
        MatrixCursor videos = new MatrixCursor(new String[] {"_id", "_data", "duration", "_size"});
        videos.addRow(new Object[] {1, clip.getPath(), 3000L, clip.length()});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreOf(videos));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ARouter.getInstance().build("/act/ugcHost").navigation(host.top());
        host.runUntil("UGCHostActivity", Duration.ofSeconds(10));
        UGCHostActivity gallery = (UGCHostActivity) host.top();
        ((RecyclerView) gallery.findViewById(R.id.recyler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1300);
        tap(gallery.findViewById(R.id.ugc_album_next));
        host.runUntil("UgcEditActivity", Duration.ofSeconds(2));

        assertEquals(ClientConfig.getVideoTooLongLoading(app), ShadowToast.getTextOfLatestToast());
        assertEquals("UGCHostActivity", host.top().getClass().getSimpleName());
        host.closeAll();
    }

    /** The gallery's preview, tapped and then dragged down, grows from its size. */
    @Test
    public void theGallerysPreviewTappedThenDraggedDownGrows() throws Exception {
        UGCHostActivity gallery = Robolectric.buildActivity(UGCHostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View preview = gallery.findViewById(R.id.rl_large_video);
        int height = preview.getHeight();
        tap(preview);
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 0, 48, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 0, 48, 0));
        assertTrue(height + " to " + preview.getLayoutParams().height, height > 0 && preview.getLayoutParams().height > height);
    }

    @Test
    public void aOneSecondClipIsRefused() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UGCPublishActivity.class)
                .putExtra("ugc_video_path", video.getAbsolutePath()).putExtra("category_id", 3).putExtra("category", "生活");
        UGCPublishActivity activity = Robolectric.buildActivity(UGCPublishActivity.class, intent).setup().get();

        tap(activity.findViewById(R.id.ugc_publish_send));

        assertEquals("5秒-60秒内的视频才可以上传哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.received("api/video/upload/").isEmpty());
    }

    @Test
    public void theEditorRefusesAClipOverAMinute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "long.mp4");
        Files.write(video.toPath(), new byte[2048]);
        readable(video.getPath(), 75000);
        UgcEditActivity editor = Robolectric.buildActivity(UgcEditActivity.class,
                new Intent(app, UgcEditActivity.class).putExtra("ugc_video_path", video.getPath())).create().get();

        assertEquals(ClientConfig.getVideoTooLongForEdit(app), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    /** An upload the stand-in refuses (no one signed in) stops the editor's progress poll. */
    @Test
    public void aRefusedUploadStopsItsProgressPoll() throws Exception {
        StartMain.pointAt(backend.server);
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[2048]);
        readable(video.getPath(), 6000);
        UgcEditActivity editor = Robolectric.buildActivity(UgcEditActivity.class,
                new Intent(app, UgcEditActivity.class).putExtra("ugc_video_path", video.getPath())).create().get();

        editor.startUpload(video.getPath(), video.getPath(), editor.getVideoInfo());
        String failed = ClientConfig.getVideoPublishFail(app);
        for (int i = 0; i < 500 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // the poll, every 50 ms, is no longer due on the main thread
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        assertTrue(next + " at " + SystemClock.uptimeMillis(), next == 0 || next > SystemClock.uptimeMillis() + 50);
    }

    /** What a device's retriever reads from the file (Robolectric's reads no file). */
    private static void readable(String path, int millis) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "400000");
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media store: its videos, and no thumbnails. */
    public static class MediaStoreOf extends ContentProvider {
        private final MatrixCursor videos;

        MediaStoreOf(MatrixCursor videos) {
            this.videos = videos;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return uri.getPathSegments().contains("thumbnails") ? new MatrixCursor(projection) : videos;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
