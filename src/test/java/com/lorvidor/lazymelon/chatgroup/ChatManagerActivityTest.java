package com.lorvidor.lazymelon.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import backend.BackendRule;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Manage a group, from the group's page: the creator dismisses the group through the
 * quit row and the dialog's confirm, and the backend no longer holds it; a member sees "退出本群".
 */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerActivityTest {
  @Rule public BackendRule backend = new BackendRule();

  private ChatManagerActivity open(String groupId, String creator) {
    JsonObject session = new JsonObject();
    session.addProperty("phone", "13800000001");
    backend.server.store.put("session", session);
    RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SP_V", Context.MODE_PRIVATE)
        .edit().putString("uh_u_i_v", "10001").commit();
    Speedy.get().activeObservalApi(RuntimeEnvironment.getApplication(), backend.speedyConfig());
    ChatGroup.GroupInfosBean bean = new ChatGroup.GroupInfosBean();
    bean.setGroup_id(groupId);
    bean.setCreate_user_id(creator);
    ChatManagerActivity.start(RuntimeEnvironment.getApplication(), bean, 0, 0, 0);
    return Robolectric.buildActivity(ChatManagerActivity.class,
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
        .setup().get();
  }

  @Test
  public void creatorDismissesGroup() throws Exception {
    ChatManagerActivity activity = open("g1001", "10001");
    assertEquals("解散本群", ((TextView) activity.findViewById(R.id.tv_quit)).getText().toString());
    activity.findViewById(R.id.ll_quit).performClick();
    ShadowLooper.idleMainLooper();
    activity.getSupportFragmentManager().executePendingTransactions();
    // the dialog's confirm
    android.view.View confirm = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
        .getFragments().get(0)).getDialog().findViewById(R.id.id_dialog_confirm_view);
    confirm.performClick();
    for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    assertFalse(backend.server.store.get("chat_groups").getAsJsonObject().has("g1001"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void groupPageOpensManagementAndItsQrCode() throws Exception {
    ChatManagerActivity manager = fromGroupPage("g1002");
    manager.findViewById(R.id.ll_qr_code).performClick();
    android.content.Intent next = org.robolectric.Shadows.shadowOf(manager).getNextStartedActivity();
    ChatGroupQRCodeActivity qr = Robolectric.buildActivity(ChatGroupQRCodeActivity.class, next).setup().get();
    assertEquals("最爱的一首粤语歌", ((TextView) qr.findViewById(R.id.tv_group_name)).getText().toString());
    assertTrue(((android.widget.ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()
        instanceof android.graphics.drawable.BitmapDrawable);
  }

  @Test
  public void memberQuitsGroup() throws Exception {
    ChatManagerActivity activity = fromGroupPage("g1002");
    activity.findViewById(R.id.ll_quit).performClick();
    ShadowLooper.idleMainLooper();
    activity.getSupportFragmentManager().executePendingTransactions();
    ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().getFragments().get(0))
        .getDialog().findViewById(R.id.id_dialog_confirm_view).performClick();
    for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(activity.isFinishing());
    assertFalse(backend.server.store.get("chat_groups").getAsJsonObject().getAsJsonObject("g1002")
        .getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive("10001")));
  }

  /** The group's page, then its "more" button, as a member. */
  private ChatManagerActivity fromGroupPage(String groupId) throws Exception {
    JsonObject session = new JsonObject();
    session.addProperty("phone", "13800000001");
    backend.server.store.put("session", session);
    android.app.Application app = RuntimeEnvironment.getApplication();
    app.getSharedPreferences("USER_INFO_SP_V", Context.MODE_PRIVATE).edit().putString("uh_u_i_v", "10001")
        .putString("uh_p_h_v", "13800000001").commit();
    Speedy.get().activeObservalApi(app, backend.speedyConfig());
    java.lang.reflect.Field last = com.zalretor.record.util.FastClickChecker.class.getDeclaredField("lastClickTime");
    last.setAccessible(true);
    last.setLong(null, -500);
    ChatGroupActivity.start(app, groupId, com.lorvidor.lazymelon.util.EMConstant.GroupChatSource.chat_square);
    ChatGroupActivity page = Robolectric.buildActivity(ChatGroupActivity.class,
        org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
    for (int i = 0; i < 100 && backend.server.received("api/interactive/chatroom/join/").isEmpty(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    ShadowLooper.idleMainLooper();
    page.findViewById(R.id.iv_more).performClick();
    return Robolectric.buildActivity(ChatManagerActivity.class,
        org.robolectric.Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
  }

  @Test
  public void memberSeesQuit() {
    ChatManagerActivity activity = open("g1002", "10002");
    assertEquals("退出本群", ((TextView) activity.findViewById(R.id.tv_quit)).getText().toString());
  }
}
