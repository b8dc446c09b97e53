package com.zalretor.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendRule;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.UserReportActivity;
import com.lorvidor.lazymelon.chatgroup.ChatTabTest;
import com.lorvidor.lazymelon.view.EasyRecyclerView;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.square.ui.PostDetailActivity;
import com.zalretor.square.ui.TopicActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The square's jobs against the backend stand-in: a post with its comments, a topic (the list, in
 * the main screen's 广场 tab, is SquareTabTest's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SquareTest {
    @Rule public BackendRule backend = new BackendRule();

    @Before
    public void pointAtBackend() {
        Speedy.get().activeObservalApi(RuntimeEnvironment.getApplication(), backend.speedyConfig());
        LoginRsp user = new LoginRsp(); // likes need a logged-in user
        user.setUid(10001);
        user.setPhone("13800000001"); // a bound phone: comments need one
        UserInfoManager.saveLoginInfo(RuntimeEnvironment.getApplication(), user);
        ChatTabTest.signIn(backend, "13800000001");
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String texts(View root) {
        StringBuilder all = new StringBuilder();
        if (root instanceof TextView) all.append(((TextView) root).getText()).append('\n');
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) root).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private PostDetailActivity openPost(long id) throws Exception {
        // the way a shared link opens a post (ClipboardLaunchHandler): by its id alone
        ARouter.getInstance().build("/square/postDetail").withString("post_id", String.valueOf(id))
                .navigation(RuntimeEnvironment.getApplication()); // this test's Application, not the first one ARouter kept
        return org.robolectric.Robolectric.buildActivity(PostDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void postShowsItsCommentsAndALikeCountsOnTheServer() throws Exception {
        PostDetailActivity activity = openPost(3001);
        settle();
        View root = activity.getWindow().getDecorView();
        assertTrue(texts(root).contains("今天的晚霞真好看"));
        assertTrue(texts(root).contains("真美"));

        root.findViewById(R.id.tv_square_praise).performClick();
        settle();
        assertEquals("4", ((TextView) root.findViewById(R.id.tv_square_praise)).getText().toString());
    }

    @Test
    public void anUnknownPostClosesWithAMessage() throws Exception {
        PostDetailActivity activity = openPost(42);
        settle();
        assertEquals("获取帖子详情失败～", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void topicShowsOnlyItsPosts() throws Exception {
        TopicActivity.start(RuntimeEnvironment.getApplication(), 71);
        TopicActivity activity = org.robolectric.Robolectric.buildActivity(TopicActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        settle();
        View root = activity.getWindow().getDecorView();
        assertTrue(texts(root).contains("分享你拍到的晚霞"));
        assertTrue(texts(root).contains("有人一起唱歌吗"));
        assertTrue(!texts(root).contains("周末去爬山"));
    }

    @Test
    public void anUnknownTopicShowsTheErrorView() throws Exception {
        TopicActivity.start(RuntimeEnvironment.getApplication(), 42);
        TopicActivity activity = org.robolectric.Robolectric.buildActivity(TopicActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
    }

    private static void send(PostDetailActivity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.et_chat)).setText(text);
        activity.findViewById(R.id.tv_send).performClick();
        settle();
    }

    @Test
    public void aCommentIsSentAndShown() throws Exception {
        PostDetailActivity activity = openPost(3001);
        settle();
        send(activity, "好看");
        assertTrue(texts(activity.getWindow().getDecorView()).contains("好看"));
        assertTrue(backend.server.received("api/square/comment/text/add/").get(0).contains("好看"));
    }

    @Test
    public void aBlankCommentIsNotSent() throws Exception {
        PostDetailActivity activity = openPost(3001);
        settle();
        send(activity, "   ");
        assertEquals("输入不能为空，请重新输入～", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.received("api/square/comment/text/add/").isEmpty());
    }

    private static View commentRow(PostDetailActivity activity, String text) {
        RecyclerView list = ((EasyRecyclerView) activity.findViewById(R.id.rv_post_list)).getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static void menuItem(PostDetailActivity activity, int id) throws Exception {
        settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) ((DialogFragment) f).getDialog().findViewById(id).performClick();
        }
        settle();
    }

    /** The item menu: one's own comment offers delete, another's offers report. */
    @Test
    public void ownCommentIsDeletedAndAnothersReported() throws Exception {
        StartMain.routerOnThisApplication(); // the report page opens by a route without a context
        PostDetailActivity activity = openPost(3001);
        settle();
        commentRow(activity, "真美").performLongClick();
        menuItem(activity, R.id.tv_delete);
        assertTrue(backend.server.received("api/square/comment/del/").get(0).contains("5001"));
        assertTrue(!texts(activity.getWindow().getDecorView()).contains("真美"));
        PostDetailActivity reopened = openPost(3001); // opened again: the post and its other comment stay
        settle();
        String again = texts(reopened.getWindow().getDecorView());
        assertTrue(again.contains("今天的晚霞真好看") && again.contains("同感") && again.contains("评论（1）"));
        assertTrue(!again.contains("真美"));

        commentRow(activity, "同感").performLongClick();
        menuItem(activity, R.id.report);
        assertEquals(UserReportActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A music post's sing button, tapped signed out, asks the user to log in. */
    @Test
    public void singingFromAMusicPostAsksASignedOutUserToLogIn() throws Exception {
        com.google.gson.JsonArray posts = backend.server.store.get("square").getAsJsonObject().getAsJsonArray("posts");
        JsonObject music = posts.get(0).getAsJsonObject().deepCopy();
        music.addProperty("id", 3005);
        music.addProperty("type", 8);
        JsonObject song = new JsonObject();
        song.addProperty("name", "晚霞");
        music.getAsJsonObject("content").add("song", song);
        posts.add(music);
        PostDetailActivity activity = openPost(3005);
        settle();
        UserInfoManager.clearUserInfo(RuntimeEnvironment.getApplication()); // after the looper ran earlier tests' screens, which cache the id
        activity.findViewById(R.id.tv_music_sing).performClick();
        settle();
        android.app.Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login != null && login.findViewById(R.id.ql_rl_sj_login).isShown());
    }

    @Test
    public void joiningATopicCountsOnTheServer() throws Exception {
        TopicActivity.start(RuntimeEnvironment.getApplication(), 71);
        TopicActivity activity = org.robolectric.Robolectric.buildActivity(TopicActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        settle();
        TextView join = activity.findViewById(R.id.tv_attention);
        assertEquals("加入", join.getText().toString());
        join.performClick();
        settle();
        assertEquals("已加入", join.getText().toString());
        assertTrue(backend.server.received("api/square/topic/follow_topic/").get(0).contains("\"act_type\":1"));
    }
}
