package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import backend.BackendRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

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

import uhuh.ugc.shark.UgcEditActivity;

/**
 * The gallery's camera entry (its first cell): the device's camera app records a clip, which goes
 * to the editor with the gallery's category; without a camera app the entry says so.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UgcCameraTest {
    @Rule public BackendRule backend = new BackendRule();

    /** From the launcher to the gallery (route /act/ugcHost), an empty one, its camera cell tapped (with or without a camera app). */
    private StartMain tapCameraCell(boolean cameraApp) throws Exception {
        StartMain.pointAt(backend.server);
        StartMain host = new StartMain();
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        Application app = RuntimeEnvironment.getApplication();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                new UgcPublishTest.MediaStoreOf(new MatrixCursor(new String[] {"_id", "_data", "duration", "_size"})));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        if (cameraApp) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.android.camera";
            camera.activityInfo.name = "com.android.camera.VideoCamera";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        }
        ARouter.getInstance().build("/act/ugcHost").withInt("category_id", 3).withString("category", "生活").navigation(host.top());
        host.runUntil("UGCHostActivity", Duration.ofSeconds(10));
        RecyclerView grid = host.top().findViewById(R.id.recyler_view);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void aClipRecordedWithTheCameraGoesToTheEditor() throws Exception {
        StartMain host = tapCameraCell(true);
        host.runUntil("UGCActivity", Duration.ofSeconds(10));
        Activity recorder = host.top();
        Intent record = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());

        // the camera app's clip
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VID_0001.mp4");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=360x640:rate=15",
                "-t", "6", "-pix_fmt", "yuv420p", clip.getPath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        shadowOf(recorder).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        host.runUntil("UgcEditActivity", Duration.ofSeconds(10));

        Intent edit = host.top().getIntent();
        assertEquals(UgcEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(clip.getPath(), edit.getStringExtra("ugc_video_path"));
        assertEquals(3, edit.getIntExtra("category_id", 0));
        host.closeAll();
    }

    /** The camera entry, recreated by the system while the camera app is in front, opens no second camera. */
    @Test
    public void aRecreatedEntryOpensNoSecondCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.VideoCamera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        org.robolectric.android.controller.ActivityController<UGCActivity> entry = Robolectric.buildActivity(UGCActivity.class).setup();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(entry.get()).getNextStartedActivityForResult().intent.getAction());
        entry.recreate();
        assertNull(shadowOf(entry.get()).getNextStartedActivityForResult());
    }

    @Test
    public void withoutACameraAppTheEntrySaysSo() throws Exception {
        StartMain host = tapCameraCell(false);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(10));

        // the main screen's feed, shown again, may add its guide's toast after this one
        assertTrue(ShadowToast.showedToast("无法打开相机"));
        assertEquals("FourFeedActivity", host.top().getClass().getSimpleName());
        host.closeAll();
    }
}
