package com.lorvidor.lazymelon.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import backend.BackendRule;
import com.google.gson.JsonObject;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Start a group on a topic (the list's right-hand text): the topic becomes a group on
 * the backend; an empty topic is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TopicCreateActivityTest {
  @Rule public BackendRule backend = new BackendRule();

  private TopicCreateActivity activity;

  @Before
  public void open() {
    JsonObject session = new JsonObject();
    session.addProperty("phone", "13800000001");
    backend.server.store.put("session", session);
    RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", Context.MODE_PRIVATE)
        .edit().putString("uh_u_i_v", "10001").commit();
    Speedy.get().activeApi(RuntimeEnvironment.getApplication(), backend.speedyConfig());
    activity = Robolectric.buildActivity(TopicCreateActivity.class).setup().get();
  }

  @Test
  public void topicBecomesAGroup() throws Exception {
    ((EditText) activity.findViewById(R.id.et_topic)).setText("读书会");
    activity.findViewById(R.id.tv_create).performClick();
    for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(activity.isFinishing());
    assertEquals("读书会", backend.server.store.get("chat_groups").getAsJsonObject()
        .getAsJsonObject("g1004").get("title").getAsString());
  }

  @Test
  public void emptyTopicIsRefused() {
    activity.findViewById(R.id.tv_create).performClick();
    assertEquals("请先写下话题", ShadowToast.getTextOfLatestToast());
    assertTrue(backend.server.received("api/chatroom/create_topic/").isEmpty());
  }
}
