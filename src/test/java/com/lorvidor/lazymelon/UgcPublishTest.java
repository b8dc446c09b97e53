package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import backend.BackendRule;

import com.zalretor.android.jarvis.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Publishing a video: a clip shorter than two seconds is refused before anything is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UgcPublishTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void aOneSecondClipIsRefused() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UGCPublishActivity.class)
                .putExtra("ugc_video_path", video.getAbsolutePath()).putExtra("category_id", 3).putExtra("category", "生活");
        UGCPublishActivity activity = Robolectric.buildActivity(UGCPublishActivity.class, intent).setup().get();

        View send = activity.findViewById(R.id.ugc_publish_send);
        long now = SystemClock.uptimeMillis();
        send.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5秒-60秒内的视频才可以上传哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.received("api/video/upload/").isEmpty());
    }
}
