package com.zalretor.android.chocliz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import backend.BackendRule;

import com.zalretor.android.jarvis.StartMain;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.zalretor.android.chocliz.view.ChoclizFragment;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A video's audio bullet comments come from the stand-in into ChoclizFragment, which shows how
 * many there are.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = MainApplication.class)
public class ChoclizFragmentTest {
    @Rule public BackendRule backend = new BackendRule();

    @Before
    public void pointAtBackend() throws Exception {
        StartMain.pointAt(backend.server);
    }


    private String countFor(long vid) throws InterruptedException {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ChoclizFragment fragment = ChoclizFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        VideoData video = new VideoData();
        video.setVid(vid);
        fragment.attach(video);
        TextView count = fragment.getView().findViewById(R.id.tv_voice_count);
        for (int i = 0; i < 500 && count.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return count.getText().toString();
    }

    @Test
    public void showsHowManyVoiceCommentsTheVideoHas() throws Exception {
        assertEquals("2条", countFor(1001));
    }
}
