package com.zalretor.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.google.gson.JsonArray;

import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.login.PhoneLoginTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The comment sheet from the feed: the comment button of the playing video opens CommentFragment,
 * which lists the video's comments from the stand-in, posts a typed one and likes one; another
 * user's comment is reported through the report screen; a thread's replies open on the reply page.
 * Signed out, the comment waits for a login, whose nickname the next comment shows.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CommentSheetTest {
    @Rule public BackendRule backend = new BackendRule();
    private final StartMain host = new StartMain();

    private CommentFragment openSheet() throws Exception {
        return openSheet(true);
    }

    private CommentFragment openSheet(boolean signedIn) throws Exception {
        StartMain.pointAt(backend.server);
        if (signedIn) {
            RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", 0).edit()
                    .putString("uh_u_i_v", "1001").putString("uh_p_h_v", "13800000000").commit();
            com.lorvidor.lazymelon.chatgroup.ChatTabTest.signIn(backend, "13800001001");
        } else {
            PhoneLoginTest.signedOutInANewProcess();
        }
        host.launch("com.lorvidor.lazymelon.SplashScreenActivity", null);
        host.runUntil("FourFeedActivity", Duration.ofSeconds(20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        CommentFragment sheet = tapComments((FragmentActivity) host.top());
        TextView count = sheet.getView().findViewById(R.id.tv_comment_allnum);
        waitFor(() -> count.getText().toString().contains("5"));
        return sheet;
    }

    /** The playing video's comment button opens the sheet. */
    private static CommentFragment tapComments(FragmentActivity main) {
        main.findViewById(R.id.bottom_comment_num_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentFragment sheet = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommentFragment) sheet = (CommentFragment) f;
        }
        return sheet;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void theSheetListsTheCommentsAndPostsOne() throws Exception {
        CommentFragment sheet = openSheet();
        View view = sheet.getView();
        assertEquals("共5条评论", ((TextView) view.findViewById(R.id.tv_comment_allnum)).getText().toString());
        assertTrue(shows(view, "再来一段"));

        ((EditText) view.findViewById(R.id.comment_submit_edit)).setText("好看");
        view.findViewById(R.id.comment_submit_button).performClick();
        waitFor(() -> !backend.server.received("api/comment/add/").isEmpty());
        assertTrue(backend.server.received("api/comment/add/").get(0).contains("好看"));
        assertEquals("共6条评论", ((TextView) view.findViewById(R.id.tv_comment_allnum)).getText().toString());
        assertTrue(shows(view, "好看"));
    }

    @Test
    public void likingACommentCountsItOnTheServer() throws Exception {
        View view = openSheet().getView();
        ((ViewGroup) view.findViewById(R.id.rv_comment)).getChildAt(0).findViewById(R.id.ll_like_root).performClick();
        waitFor(() -> !backend.server.received("api/comment/favorite_comment/").isEmpty());
        assertTrue(backend.server.received("api/comment/favorite_comment/").get(0).contains("32"));
        assertEquals("1", ((TextView) ((ViewGroup) view.findViewById(R.id.rv_comment)).getChildAt(0)
                .findViewById(R.id.tv_comment_like_num)).getText().toString());
    }

    private TextView longPress(View sheet) {
        return longPressOption(((ViewGroup) sheet.findViewById(R.id.rv_comment)).getChildAt(0));
    }

    private static TextView longPressOption(View row) {
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_comment_report);
    }

    @Test
    public void ownCommentIsDeleted() throws Exception {
        View view = openSheet().getView();
        ((EditText) view.findViewById(R.id.comment_submit_edit)).setText("好看");
        view.findViewById(R.id.comment_submit_button).performClick();
        waitFor(() -> !backend.server.received("api/comment/add/").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView delete = longPress(view);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        TextView count = view.findViewById(R.id.tv_comment_allnum);
        waitFor(() -> count.getText().toString().equals("共5条评论"));
        assertEquals(1, backend.server.received("api/comment/delete/").size());
        assertEquals("共5条评论", count.getText().toString());
    }

    @Test
    public void anEmptyCommentIsRefusedOnTheSheet() throws Exception {
        View view = openSheet().getView();
        ((EditText) view.findViewById(R.id.comment_submit_edit)).setText("  ");
        view.findViewById(R.id.comment_submit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.received("api/comment/add/").isEmpty());
    }

    /** Without network the send is refused with a toast, and the send button stays live for another try. */
    @Test
    public void aCommentRefusedForWantOfNetworkLeavesTheSendButtonLive() throws Exception {
        View view = openSheet().getView();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) view.findViewById(R.id.comment_submit_edit)).setText("好看");
        view.findViewById(R.id.comment_submit_button).performClick();
        assertEquals("请检查网络设置～", ShadowToast.getTextOfLatestToast());
        assertTrue(view.findViewById(R.id.comment_submit_button).isEnabled());
    }

    @Test
    public void anotherUsersCommentIsReported() throws Exception {
        View view = openSheet().getView();
        TextView report = longPress(view);
        assertEquals("举报", report.getText().toString());
        report.performClick();
        host.runUntil("UserReportActivity", Duration.ofSeconds(10));
        Activity page = host.top();
        ListView reasons = page.findViewById(R.id.report_type_list);
        shadowOf(reasons).populateItems();
        reasons.getChildAt(0).findViewById(R.id.report_item_checkbox).performClick();
        View submit = page.findViewById(R.id.layout_submit);
        long t = SystemClock.uptimeMillis();
        submit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        submit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> !backend.server.received("api/feedback/add/report/").isEmpty());
        String sent = backend.server.received("api/feedback/add/report/").get(0);
        assertTrue(sent, sent.contains("\"vid\":\"32\"") && sent.contains("\"type\":1"));
    }

    @Test
    public void aThreadOpensOnItsRepliesAndTakesOne() throws Exception {
        CommentFragment sheet = openSheet();
        View row = ((ViewGroup) sheet.getView().findViewById(R.id.rv_comment)).getChildAt(1);
        assertEquals("共3条回复", ((TextView) row.findViewById(R.id.tv_ll_comment_num)).getText().toString());
        View page = openThread(sheet);
        assertTrue(shows(page, "这只猫好胖"));

        ((EditText) page.findViewById(R.id.comment_submit_edit)).setText("确实");
        page.findViewById(R.id.comment_submit_button).performClick();
        waitFor(() -> !backend.server.received("api/comment/add/").isEmpty());
        String sent = backend.server.received("api/comment/add/").get(0);
        assertTrue(sent, sent.contains("\"top_comment_id\":31") && sent.contains("确实"));
        RecyclerView replies = page.findViewById(R.id.rv_comment);
        replies.scrollToPosition(replies.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(page, "确实"));
    }

    /** The second row's thread opens on the reply page, once its replies show. */
    private static View openThread(CommentFragment sheet) throws InterruptedException {
        ((ViewGroup) sheet.getView().findViewById(R.id.rv_comment)).getChildAt(1).findViewById(R.id.ll_comment_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = sheet.getChildFragmentManager().findFragmentByTag("subCommentFragment").getView();
        waitFor(() -> shows(page, "是很胖"));
        return page;
    }

    /** Liking the thread's head comment on the reply page asks the server to like it. */
    @Test
    public void likingAThreadsHeadCommentLikesItOnTheServer() throws Exception {
        View page = openThread(openSheet());
        page.findViewById(R.id.ll_like_roots).performClick();
        waitFor(() -> !backend.server.received("api/comment/favorite_comment/").isEmpty());
        String sent = backend.server.received("api/comment/favorite_comment/").get(0);
        assertTrue(sent, sent.contains("\"comment_id\":31") && sent.contains("\"favorite\":true"));
    }

    /** A reply the server refuses, its thread deleted meanwhile, does not stay on the reply page. */
    @Test
    public void aReplyTheServerRefusesLeavesTheThread() throws Exception {
        View page = openThread(openSheet());
        JsonArray comments = (JsonArray) backend.server.store.get("comments");
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).getAsJsonObject().get("comment_id").getAsLong() == 31) comments.remove(i);
        }
        int toasts = ShadowToast.shownToastCount();
        ((EditText) page.findViewById(R.id.comment_submit_edit)).setText("确实");
        page.findViewById(R.id.comment_submit_button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        RecyclerView replies = page.findViewById(R.id.rv_comment);
        replies.scrollToPosition(replies.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shows(replies, "确实"));
    }

    /**
     * Signed out, a comment asks for a login; after a phone login with a nickname of one's own, a new comment shows it,
     * and reopened from the server it is still theirs: their name, and 删除 on a long press.
     */
    @Test
    public void aCommentAfterLoggingInShowsTheNicknameChosen() throws Exception {
        View view = openSheet(false).getView();
        ((EditText) view.findViewById(R.id.comment_submit_edit)).setText("好看");
        view.findViewById(R.id.comment_submit_button).performClick();
        PhoneLoginTest.logInWithANickname(host, backend, "13900000009", "阿青");
        host.runUntil("FourFeedActivity", Duration.ofSeconds(10));
        waitFor(() -> "阿青".equals(UserInfoManager.getNickName(view.getContext())));

        ((EditText) view.findViewById(R.id.comment_submit_edit)).setText("真好听");
        view.findViewById(R.id.comment_submit_button).performClick();
        ViewGroup list = view.findViewById(R.id.rv_comment);
        waitFor(() -> shows(list, "真好听"));
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "真好听")) row = list.getChildAt(i);
        }
        assertTrue(shows(row, "阿青"));

        view.findViewById(R.id.v_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup reopened = tapComments((FragmentActivity) host.top()).getView().findViewById(R.id.rv_comment);
        waitFor(() -> shows(reopened, "真好听"));
        ViewGroup own = null;
        for (int i = 0; i < reopened.getChildCount(); i++) {
            if (shows(reopened.getChildAt(i), "真好听")) own = (ViewGroup) reopened.getChildAt(i);
        }
        assertTrue(shows(own, "阿青"));
        assertEquals("删除", longPressOption(own).getText().toString());
    }
}
