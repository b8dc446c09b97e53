package com.lorvidor.lazymelon.chatgroup;

import static com.lorvidor.lazymelon.chatgroup.ChatGroupTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendRule;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.UserProfileActivity;
import com.zalretor.android.jarvis.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A member's card in a chat group: from a tap on their avatar, the user follows them and opens their profile.
 * Its own class: in ChatGroupTest it left state that broke the flower test after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MemberCardTest {
    @Rule public BackendRule backend = new BackendRule();

    /** The card of the member whose text this is, opened from their avatar in g1001, once their details are on it. */
    private Dialog card(ChatGroupActivity[] opened, String text) throws Exception {
        com.zalretor.android.jarvis.StartMain.pointAt(backend.server);
        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"" + text + "\"}}");
        ChatGroupTest group = new ChatGroupTest();
        group.backend = backend;
        ChatGroupActivity activity = opened[0] = group.open("g1001");
        await(() -> ChatTabTest.textView(activity.getWindow().getDecorView(), text) != null);
        View item = ChatTabTest.textView(activity.getWindow().getDecorView(), text);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        ChatGroupTest.tapAvatar(item);
        Dialog card = ChatGroupTest.dialog(activity);
        // the member's details come on OkHttp's thread under Robolectric
        await(() -> ((TextView) card.findViewById(R.id.tv_star_status)).length() > 0);
        return card;
    }

    @Test
    public void aMembersCardFollowsThemAndOpensTheirProfile() throws Exception {
        ChatGroupActivity[] activity = new ChatGroupActivity[1];
        Dialog card = card(activity, "关注我");
        TextView star = card.findViewById(R.id.tv_star_status);
        assertEquals("+ 关注", star.getText().toString());
        card.findViewById(R.id.attention).performClick();
        await(() -> "已关注".contentEquals(star.getText()));
        String follow = backend.server.received("api/user/follow/").get(0);
        assertTrue(follow, follow.contains("\"focus_uid\":10002") && follow.contains("\"is_follow\":true"));
        assertEquals("已关注", star.getText().toString());

        card.findViewById(R.id.btn_profile).performClick();
        Intent page = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("10002", page.getStringExtra("uid"));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, page).setup().get();
        android.webkit.WebView web = profile.findViewById(R.id.comment_web);
        await(() -> shadowOf(web).getLastLoadedUrl() != null || profile.isFinishing());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url != null && url.contains("focusuid=10002"));
    }

    /** A member the user follows already: the card says so, and a tap unfollows them. */
    @Test
    public void aFollowedMembersCardUnfollowsThem() throws Exception {
        backend.server.store.get("mine").getAsJsonObject().getAsJsonObject("follows").add("10001", com.google.gson.JsonParser.parseString("[10002]"));
        Dialog card = card(new ChatGroupActivity[1], "又见面了");
        TextView star = card.findViewById(R.id.tv_star_status);
        assertEquals("已关注", star.getText().toString());
        card.findViewById(R.id.attention).performClick();
        await(() -> "+ 关注".contentEquals(star.getText()));
        String follow = backend.server.received("api/user/follow/").get(0);
        assertTrue(follow, follow.contains("\"focus_uid\":10002") && follow.contains("\"is_follow\":false"));
    }
}
