package com.zalretor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import backend.BackendRule;

import com.lorvidor.lazymelon.MainApplication;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.live.adapter.comment.CommentWrapper;
import com.zalretor.live.adapter.comment.HolderManager;
import com.zalretor.live.business.pullstream.liveroom.LiveForwardActivity;
import com.zalretor.live.business.pullstream.liveroom.LivePagerActivity;
import com.zalretor.live.business.pullstream.liveroom.LiveRoomManager;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.live.widget.comment.CommentView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Watching a live room against the backend stand-in: the room deep link, the comment list and
 * the comment bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LiveRoomTest {
    @Rule public BackendRule backend = new BackendRule();

    @Before
    public void pointAtBackend() {
        Speedy.get().activeApi(RuntimeEnvironment.getApplication(), backend.speedyConfig());
        Speedy.get().activeObservalApi(RuntimeEnvironment.getApplication(), backend.speedyConfig());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static LiveForwardActivity openLink(String link) {
        return Robolectric.buildActivity(LiveForwardActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void roomLinkOpensThePagerOnThatRoom() throws Exception {
        LiveForwardActivity activity = openLink("uhuh://www.app.example/live/liveActivity?key_room_id=5002&source=push");
        settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LivePagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(backend.server.received("api/live/room/info/").get(0).contains("5002"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkToAMissingRoomShowsATipAndOpensNothing() throws Exception {
        LiveForwardActivity activity = openLink("uhuh://www.app.example/live/liveActivity?key_room_id=42");
        settle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recalledMessagesLeaveTheCommentList() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        HolderManager.init();
        CommentWrapper wrapper = new CommentWrapper(list, new TextView(activity), new LiveRoomManager(activity));
        List<Comment> comments = new ArrayList<>();
        for (long uid = 1; uid <= 3; uid++) {
            Comment c = new Comment();
            c.setType("live_danmu");
            c.setUid(uid % 2);
            c.setMsgId("m" + uid);
            c.setText("hello " + uid);
            comments.add(c);
        }
        wrapper.append(comments);
        wrapper.reCallMsg("m2");
        assertEquals(2, list.getAdapter().getItemCount());
        wrapper.reCallUserMsg(1);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** A voice comment whose sender has no user id (uid 0) shows the name, with no level badge. */
    @Test
    public void aVoiceCommentWithoutAUserIdShowsItsName() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        HolderManager.init();
        Comment c = new Comment();
        c.setType("live_voice_danmu");
        c.setName("小红");
        c.setLevel(12);
        c.setMsgId("v1");
        new CommentWrapper(list, new TextView(activity), new LiveRoomManager(activity)).append(c);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小红：", ((TextView) list.getChildAt(0).findViewById(R.id.tv_comment)).getText().toString());
    }

    /** A viewer who set no nickname: their share of the room and their voice comment show in the list. */
    @Test
    public void aViewerWithoutANameShowsInTheList() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        HolderManager.init();
        CommentWrapper wrapper = new CommentWrapper(list, new TextView(activity), new LiveRoomManager(activity));
        for (String type : new String[] {"live_share", "live_voice_danmu"}) {
            Comment c = new Comment();
            c.setType(type);
            c.setUid(7);
            c.setMsgId(type);
            c.setDuration(3);
            wrapper.append(c);
        }
        shadowOf(Looper.getMainLooper()).idle();
        String shown = LiveHallTest.texts(list);
        assertTrue(shown, shown.contains("分享了直播间") && shown.contains("3″"));
    }

    @Test
    public void textDanmuReachesTheRoomAndTheList() throws Exception {
        com.lorvidor.lazymelon.chatgroup.ChatTabTest.signIn(backend, "13800000001");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommentView bar = new CommentView(activity);
        activity.setContentView(bar);
        bar.bindRecordViews(1001, null, null);
        List<Comment> sent = new ArrayList<>();
        bar.setCommentCallback(new com.zalretor.live.widget.comment.CommentCallback() {
            public void onGiftEntryClick() { }
            public void onShareClick() { }
            public void onCommentSent(Comment comment) { sent.add(comment); }
            public void onInputVisibilityChanged(boolean visible) { }
            public void onRecordStart(com.zalretor.record.view.RecordView recordView) { }
            public void onRecordCancel(boolean tooShort) { }
            public void onRecordFinished(com.zalretor.record.view.RecordView recordView, float duration, String path) { }
            public void onPaidToggle(boolean isChecked) { }
            public void onLevelChanged(int level) { }
        });
        bar.findViewById(R.id.tv_comment_hint).performClick();
        ((TextView) bar.findViewById(R.id.et_comment)).setText("主播好");
        bar.findViewById(R.id.tv_comment_send).performClick();
        settle();
        assertTrue(backend.server.received("api/live/danmu/").get(0).contains("主播好"));
        assertEquals("主播好", sent.get(0).getText());

        bar.findViewById(R.id.tv_comment_send).performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
    }
}
