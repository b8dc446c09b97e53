package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zalretor.android.jarvis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Pending: FeedbackActivity comes into the build with the EventLogger loop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FeedbackTest {

    private Activity open() {
        ARouter.getInstance().build("/act/feedBackActivity").navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    private void send(Activity page, String text) {
        ((EditText) page.findViewById(R.id.chat_et_bottom_input)).setText(text);
        page.findViewById(R.id.chat_comment_submit_buttons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedFeedbackGoesToThePageAndClearsTheInput() {
        Activity page = open();
        send(page, "播放卡顿");

        String js = shadowOf((WebView) page.findViewById(R.id.comment_web)).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("'response'") && js.contains("send_feedback") && js.contains("播放卡顿"));
        assertEquals("", ((EditText) page.findViewById(R.id.chat_et_bottom_input)).getText().toString());
    }

    @Test
    public void blankFeedbackIsRefused() {
        Activity page = open();
        send(page, "   ");

        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf((WebView) page.findViewById(R.id.comment_web)).getLastEvaluatedJavascript());
    }
}
