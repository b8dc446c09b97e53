package com.lorvidor.lazymelon.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.lazymelon.MainApplication;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing one audio bullet comment. The sheet shows the comment's length and
 * city; with no WeChat on the device, tapping WeChat says so and shares nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ChoclizShareDialogActivityTest {

    @Test
    public void withoutWeChatTheShareSaysSo() {
        VideoData video = new VideoData();
        video.setVid(1001);
        Chocliz chocliz = new Chocliz();
        chocliz.comment_id = 701;
        chocliz.cid = 1001;
        chocliz.duration = 3;
        chocliz.city = "北京";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoclizShareDialogActivity.class)
                .putExtra("vid_key", (Parcelable) video).putExtra("audio", chocliz);
        ChoclizShareDialogActivity activity = Robolectric.buildActivity(ChoclizShareDialogActivity.class, intent).setup().get();
        assertEquals("3\"", ((TextView) activity.findViewById(R.id.share_audio_tv_comment_time)).getText().toString());
        assertEquals("北京", ((TextView) activity.findViewById(R.id.share_audio_tv_location)).getText().toString());

        View wechat = activity.findViewById(R.id.layout_share_wechat);
        long now = SystemClock.uptimeMillis();
        wechat.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        wechat.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
    }
}
