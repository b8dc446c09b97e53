package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

/** Feedback, opened by its route: the typed text goes to the page through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private Activity open() {
        MainApplication.initArouter();
        ARouter.getInstance().build("/act/feedBackActivity").navigation(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** The script the click sent to the page (its first task: the next layout pass tells the page the keyboard height). */
    private String send(Activity page, String text) {
        ((EditText) page.findViewById(R.id.chat_et_bottom_input)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.chat_comment_submit_buttons).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        String js = shadowOf((WebView) page.findViewById(R.id.comment_web)).getLastEvaluatedJavascript();
        shadowOf(Looper.getMainLooper()).idle();
        return js;
    }

    @Test
    public void typedFeedbackGoesToThePageAndClearsTheInput() {
        Activity page = open();
        String js = send(page, "播放卡顿");

        assertTrue(js, js.contains("'response'") && js.contains("send_feedback") && js.contains("播放卡顿"));
        assertEquals("", ((EditText) page.findViewById(R.id.chat_et_bottom_input)).getText().toString());
    }

    @Test
    public void blankFeedbackIsRefused() {
        Activity page = open();
        String js = send(page, "   ");

        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(js, js != null && js.contains("send_feedback"));
    }
}
