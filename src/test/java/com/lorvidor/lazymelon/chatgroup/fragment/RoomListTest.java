package com.lorvidor.lazymelon.chatgroup.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;

import backend.BackendRule;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.chatgroup.ChatGroupActivity;
import com.lorvidor.lazymelon.chatgroup.fragment.roomlist_b.RoomListBFragment;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Browse chat groups: the chat tab's list shows the backend's tabs, and "random" opens
 * a group the user has not joined.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomListTest {
  @Rule public BackendRule backend = new BackendRule();

  private AppCompatActivity activity;
  private RoomListBFragment fragment;

  @Before
  public void show() throws Exception {
    JsonObject session = new JsonObject();
    session.addProperty("phone", "13800000001");
    backend.server.store.put("session", session);
    RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", Context.MODE_PRIVATE)
        .edit().putString("uh_u_i_v", "10001").commit();
    Speedy.get().activeObservalApi(RuntimeEnvironment.getApplication(), backend.speedyConfig());
    org.robolectric.android.controller.ActivityController<AppCompatActivity> controller =
        Robolectric.buildActivity(AppCompatActivity.class);
    controller.get().setTheme(R.style.AppTheme);
    activity = controller.setup().get();
    fragment = new RoomListBFragment();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    fragment.lifecycleShow("");
    await("api/interactive/chatroom/classify_list/");
  }

  private void await(String path) throws InterruptedException {
    for (int i = 0; i < 100 && backend.server.received(path).isEmpty(); i++) {
      Thread.sleep(20);
    }
    for (int i = 0; i < 20; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
  }

  @Test
  public void showsTheTabs() {
    TabLayout tabs = ((com.lorvidor.lazymelon.chatgroup.view.list_view.CoordinatorTabLayout)
        fragment.getView().findViewById(R.id.coordinatortablayout)).getTabLayout();
    assertEquals(2, tabs.getTabCount());
  }

  @Test
  public void randomOpensAGroupNotJoined() throws Exception {
    // A new process has no last tap: Robolectric's clock restarts each test, the tap guard's static does not.
    java.lang.reflect.Field last = com.zalretor.record.util.FastClickChecker.class.getDeclaredField("lastClickTime");
    last.setAccessible(true);
    last.setLong(null, -500);
    fragment.getView().findViewById(R.id.ll_open_chat_room).performClick();
    await("api/chatroom/get_group_by_heart/");
    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(ChatGroupActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("g1003", next.getStringExtra("xgroup_video_data"));
  }
}
