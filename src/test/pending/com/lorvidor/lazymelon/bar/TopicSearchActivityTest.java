package com.lorvidor.lazymelon.bar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/**
 * Pending (issue 6): the topic ranking (/act/topicSearch, from the bar search page and the feed's topic sheet) lists
 * the stand-in's voice quiz topics.
 * Needs the shared loop (MainApplication, TopicSearchActivity) in the build; move to src/test/java then.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class TopicSearchActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void listsTheVoiceQuizTopics() throws Exception {
        ARouter.getInstance().build("/act/topicSearch").navigation();
        TopicSearchActivity activity = (TopicSearchActivity) org.robolectric.Robolectric.buildActivity(TopicSearchActivity.class,
                ShadowApplication.getInstance().getNextStartedActivity()).setup().get();
        for (int i = 0; i < 200 && backend.server.received("api/video/vc/ranking/").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("搞笑 3"));
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
