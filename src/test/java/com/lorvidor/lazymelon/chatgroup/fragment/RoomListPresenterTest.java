package com.lorvidor.lazymelon.chatgroup.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendRule;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.zalretor.android.foundation.speedy.Speedy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The group list's random entry: it opens a group the user has not joined, and with none left it
 * reports a failure (the list then shows its toast).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RoomListPresenterTest {
  @Rule public BackendRule backend = new BackendRule();

  private final RoomListPresenter presenter = new RoomListPresenter();
  private ChatGroup chosen;
  private boolean failed;

  @Before
  public void attach() {
    JsonObject session = new JsonObject();
    session.addProperty("phone", "13800000001");
    backend.server.store.put("session", session);
    Speedy.get().activeObservalApi(RuntimeEnvironment.getApplication(), backend.speedyConfig());
    presenter.attachView(new RoomViewImpl() {
      @Override
      public void groupRandomChoose(ChatGroup chatGroup) {
        chosen = chatGroup;
      }

      @Override
      public void groupRandomChooseFailed() {
        failed = true;
      }
    });
  }

  private void random() throws InterruptedException {
    presenter.randomEnterChatRoom();
    for (int i = 0; i < 300 && chosen == null && !failed; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void opensAGroupNotJoined() throws Exception {
    random();
    assertEquals("g1003", chosen.getGroup_infos().getGroup_id());
  }

  @Test
  public void noGroupLeftFails() throws Exception {
    backend.server.store.get("chat_groups").getAsJsonObject().getAsJsonObject("g1003")
        .getAsJsonArray("members").add("10001");
    random();
    assertTrue(failed);
  }
}
