package com.lorvidor.lazymelon.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import backend.BackendRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.player.AudioPlayer;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.record.util.FastClickChecker;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat in a group: a member opens the group from its id and sends a text, which the
 * server keeps for every member's next history; a flower for another member's text is sent once;
 * another member's red packet opens to the user's share; an emoji, a voice, a member's actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatGroupTest {
    @Rule public BackendRule backend = new BackendRule();

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The messages the server has kept for g1001 (a request is recorded as it arrives, kept once handled). */
    private int sent() {
        JsonObject all = (JsonObject) backend.server.store.get("group_msgs");
        return all == null || !all.has("g1001") ? 0 : all.getAsJsonArray("g1001").size();
    }

    ChatGroupActivity open(String groupId) throws Exception {
        JsonObject session = new JsonObject();
        session.addProperty("phone", "13800000001");
        backend.server.store.put("session", session);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USER_INFO_SP_V", Context.MODE_PRIVATE).edit().putString("uh_u_i_v", "10001")
            .putString("uh_p_h_v", "13800000001").commit();
        Speedy.get().activeObservalApi(app, backend.speedyConfig());
        // and the token API, which the game's Application also sets up (the session token is asked of it)
        Speedy.get().activeTokenObservalApi(app, backend.speedyConfig());
        // A new process has no last tap: Robolectric's clock restarts each test, the tap guard's static does not.
        java.lang.reflect.Field last = FastClickChecker.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -500);
        ChatGroupActivity.start(app, groupId, EMConstant.GroupChatSource.chat_square);
        ChatGroupActivity activity = Robolectric.buildActivity(ChatGroupActivity.class,
            shadowOf(app).getNextStartedActivity()).setup().get();
        await(() -> !backend.server.received("api/interactive/chatroom/join/").isEmpty());
        return activity;
    }

    @Test
    public void memberSendsAText() throws Exception {
        ChatGroupActivity activity = open("g1001");
        ((EditText) activity.findViewById(R.id.et_chat)).setText("大家好");
        activity.findViewById(R.id.tv_send).performClick();
        await(() -> sent() > 0);
        JsonArray msgs = backend.server.store.get("group_msgs").getAsJsonObject().getAsJsonArray("g1001");
        assertEquals(1, msgs.size());
        assertEquals("10001", msgs.get(0).getAsJsonObject().getAsJsonObject("from").get("id").getAsString());
    }

    /** The emoji keyboard loads its tab from the server; a picked emoji goes out as a GIF message naming it. */
    @Test
    public void aPickedEmojiIsSentAsAGif() throws Exception {
        ChatGroupActivity activity = open("g1001");
        activity.findViewById(R.id.btn_face).performClick();
        await(() -> !backend.server.received("api/chatroom/get_emoji_detail/").isEmpty()
            && activity.findViewById(R.id.iv_gif) != null);
        View emoji = activity.findViewById(R.id.iv_gif);
        while (!(emoji.getParent() instanceof RecyclerView)) emoji = (View) emoji.getParent();
        emoji.performClick();
        await(() -> sent() > 0);
        JsonObject sent = backend.server.store.get("group_msgs").getAsJsonObject().getAsJsonArray("g1001")
            .get(0).getAsJsonObject();
        assertTrue(sent.get("content").toString(), sent.get("content").toString().contains("e1"));
    }

    /** Another member's voice message shows its length; a tap plays it and the label counts down. */
    @Test
    public void aMembersVoicePlaysOnATap() throws Exception {
        ChatGroupActivity activity = openWithAMembersVoice();
        View row = rowOf(activity, "5''");
        row.findViewById(R.id.rl_audio).performClick();
        android.widget.TextView label = row.findViewById(R.id.tv_play_time);
        for (int i = 0; i < 100 && "5''".equals(label.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertTrue(label.getText().toString(), !"5''".equals(label.getText().toString()));
    }

    /** Another member's voice shared to WeChat from its share pop-up goes on to WeChat (not installed here). */
    @Test
    public void aMembersVoiceSharedToWeChatGoesOnToWeChat() throws Exception {
        ChatGroupActivity activity = openWithAMembersVoice();
        View row = rowOf(activity, "5''");
        row.findViewById(R.id.rl_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row.findViewById(R.id.iv_xgroup_do_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(activity).findViewById(R.id.ll_share_friend).performClick();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
    }

    /** A member's voice that has played to its end plays again on the next tap. */
    @Test
    public void aMembersVoicePlaysAgainOnASecondTap() throws Exception {
        ChatGroupActivity activity = openWithAMembersVoice();
        View row = rowOf(activity, "5''");
        android.widget.TextView label = row.findViewById(R.id.tv_play_time);
        for (boolean playing : new boolean[] {true, false, true}) {
            if (playing) row.findViewById(R.id.rl_audio).performClick();
            for (int i = 0; i < 200 && playing == "5''".equals(label.getText().toString()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            }
            assertEquals(label.getText().toString(), playing, AudioPlayer.getInstance().isPlaying());
        }
    }

    /** Another member has sent a 5'' voice to group g1001, whose screen is opened. */
    private ChatGroupActivity openWithAMembersVoice() throws Exception {
        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":3,\"content\":{\"body\":\"\","
            + "\"extra\":{\"msg_type\":0,\"fileUrl\":\"" + backend.server.url() + "media/v1.m4a\",\"duration\":5}}}");
        return open("g1001");
    }

    /** The message row that shows the text, once the list shows it. */
    private static View rowOf(ChatGroupActivity activity, String text) throws Exception {
        await(() -> ChatTabTest.textView(activity.getWindow().getDecorView(), text) != null);
        View row = ChatTabTest.textView(activity.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /**
     * Uploads go to the upload host (always https: the stand-in's TLS port, trusted by the JVM's own
     * SSL: Conscrypt is off for the class, since a provider once installed serves the whole JVM; the
     * Application starts after the stand-in, with HTTP clients that trust its certificate).
     */
    public static MainApplication uploadsReachTheStandIn(BackendRule backend) throws Exception {
        com.zalretor.android.jarvis.StartMain.pointAt(backend.server);
        // a new process: the HTTP client and the uploader's API, which an earlier test built before its stand-in was trusted
        java.lang.reflect.Field client = Speedy.class.getDeclaredField("apiClient");
        client.setAccessible(true);
        client.set(Speedy.get(), new okhttp3.OkHttpClient.Builder().build());
        java.lang.reflect.Field uploader = com.lorvidor.lazymelon.util.FileUploader.class.getDeclaredField("apiService");
        uploader.setAccessible(true);
        uploader.set(null, null);
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** The talk button held for 3 s while the microphone gives a voice (written by the test). */
    public static void holdToTalk(android.app.Activity activity) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        activity.getSharedPreferences("AUDIO_PERMISSION_ISHAVE", 0).edit().putBoolean("AUDIO_PERMISSION_ISHAVE_KEY", true).commit();
        View talk = activity.findViewById(R.id.audio_record);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        java.lang.reflect.Field recorder = com.zalretor.audiorecord.MediaControl.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        java.nio.file.Files.write(java.nio.file.Paths.get(shadowOf((android.media.MediaRecorder) recorder.get(
            com.zalretor.audiorecord.MediaControl.getInstance())).getOutputPath()), "#!AMR\n voice".getBytes("ISO-8859-1"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** The voice input held: what the microphone gives (written by the test) is uploaded, and the message sent names the kept file. */
    @Test
    @org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
    public void aHeldVoiceIsUploadedAndSent() throws Exception {
        uploadsReachTheStandIn(backend);
        ChatGroupActivity activity = open("g1001");
        activity.findViewById(R.id.btn_voice_or_text).performClick();
        holdToTalk(activity);
        await(() -> sent() > 0);
        JsonObject msg = backend.server.store.get("group_msgs").getAsJsonObject().getAsJsonArray("g1001").get(0).getAsJsonObject();
        assertEquals(backend.server.url() + "media/chat/1.amr", msg.getAsJsonObject("content").get("body").getAsString());
        try (java.io.InputStream in = new java.net.URL(backend.server.url() + "media/chat/1.amr").openStream()) {
            assertEquals("#!AMR\n voice", new String(in.readAllBytes(), "ISO-8859-1"));
        }
        assertTrue(ChatTabTest.textView(activity.getWindow().getDecorView(), "3''") != null);
    }

    /** An image picked from the album (the "more" panel) is uploaded and sent; the server keeps it with its size, and it shows. */
    @Test
    @org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
    public void aPickedImageIsUploadedAndShown() throws Exception {
        MainApplication app = uploadsReachTheStandIn(backend);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File picked = new java.io.File(app.getExternalFilesDir(null), "cat.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picked);
        ChatGroupActivity activity = open("g1001");
        activity.findViewById(R.id.btn_multimedia).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View album = ChatTabTest.textView(activity.getWindow().getDecorView(), "相册");
        while (!(album.getParent() instanceof RecyclerView)) album = (View) album.getParent();
        album.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
            new android.content.Intent().setData(android.net.Uri.fromFile(picked)));
        await(() -> sent() > 0);
        JsonObject extra = backend.server.store.get("group_msgs").getAsJsonObject().getAsJsonArray("g1001").get(0)
            .getAsJsonObject().getAsJsonObject("content").getAsJsonObject("extra");
        assertEquals(2, extra.get("msg_type").getAsInt());
        assertEquals(40, extra.get("width").getAsInt());
        try (java.io.InputStream in = new java.net.URL(extra.get("thumbnail_url").getAsString()).openStream()) {
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(picked.toPath()), in.readAllBytes()));
        }
        android.widget.ImageView image = activity.findViewById(R.id.iv_xgroup_image);
        await(() -> image.getDrawable() != null);
        assertTrue(image.getDrawable() != null);
    }

    /** Another member's image message shows, loaded from its address on the server. */
    @Test
    public void aMembersImageShows() throws Exception {
        ChatGroupActivity activity = openWithAMembersImage();
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.iv_xgroup_image)).getDrawable() != null);
    }

    /** Another member has sent a 40x30 image (1.jpg; 2.jpg is 20x10) to group g1001, whose screen is open and shows it. */
    private ChatGroupActivity openWithAMembersImage() throws Exception {
        JsonObject files = new JsonObject();
        for (int i = 1; i <= 2; i++) {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40 / i, 30 / i, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            files.addProperty(i + ".jpg", png.toString("ISO-8859-1"));
        }
        backend.server.store.put("chat_files", files);
        String url = backend.server.url() + "media/chat/1.jpg";
        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"\",\"extra\":"
            + "{\"msg_type\":2,\"thumbnail_url\":\"" + url + "\",\"origin_url\":\"" + url + "\",\"width\":40,\"height\":30}}}");
        ChatGroupActivity activity = open("g1001");
        await(() -> activity.findViewById(R.id.iv_xgroup_image) != null
            && ((android.widget.ImageView) activity.findViewById(R.id.iv_xgroup_image)).getDrawable() != null);
        return activity;
    }

    /** The image row bound to another image and back before that one has loaded shows its own image. */
    @Test
    public void anImageRowBoundBackShowsItsOwnImage() throws Exception {
        android.widget.ImageView image = openWithAMembersImage().findViewById(R.id.iv_xgroup_image);
        int width = image.getDrawable().getIntrinsicWidth();
        View row = image;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        com.lorvidor.lazymelon.chatgroup.adapter.ChatViewHolder holder =
            (com.lorvidor.lazymelon.chatgroup.adapter.ChatViewHolder) ((RecyclerView) row.getParent()).getChildViewHolder(row);
        com.lorvidor.lazymelon.chatgroup.model.ChatMessage msg = ((com.lorvidor.lazymelon.chatgroup.adapter.ChatAdapter)
            ((RecyclerView) row.getParent()).getAdapter()).getItem(holder.getAdapterPosition());
        MessageResourceInfo own = msg.messageImageInfo;
        msg.messageImageInfo = new MessageResourceInfo();
        msg.messageImageInfo.setThumbnail_url(backend.server.url() + "media/chat/2.jpg");
        holder.bindData(msg, holder.getAdapterPosition());
        msg.messageImageInfo = own;
        holder.bindData(msg, holder.getAdapterPosition());
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(width, image.getDrawable().getIntrinsicWidth());
    }

    /** A welcome tip tapped turns to its welcomed text. */
    @Test
    public void aTappedWelcomeTipSaysWelcomed() throws Exception {
        ChatGroupActivity activity = open("g1001");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_chat_group);
        com.lorvidor.lazymelon.chatgroup.model.ChatWelcomeCommand command = new com.lorvidor.lazymelon.chatgroup.model.ChatWelcomeCommand();
        command.setUid("10002");
        command.setGroup_id("g1001");
        command.setNick_name("小明");
        ((com.lorvidor.lazymelon.chatgroup.adapter.ChatAdapter) list.getAdapter()).addItems(java.util.Collections.singletonList(
            com.lorvidor.lazymelon.chatgroup.model.ChatMessage.createWelcomeTips("欢迎 小明 进入群聊", command)), false);
        await(() -> ChatTabTest.textView(list, "欢迎 小明 进入群聊 欢迎一下") != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ChatTabTest.textView(list, "欢迎 小明 进入群聊 欢迎一下").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(ChatTabTest.textView(list, "欢迎 小明 进入群聊 已欢迎") != null);
    }

    /** A message's function pop-up opened from its row, and the function with that name tapped. */
    private static void function(View item, String name) throws Exception {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) item.getParent()).getAdapter();
        item.findViewById(R.id.iv_function).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field field = com.lorvidor.lazymelon.chatgroup.adapter.ChatAdapter.class.getDeclaredField("chatFunctionPop");
        field.setAccessible(true);
        PopupWindow pop = (PopupWindow) field.get(adapter);
        View function = ChatTabTest.textView(pop.getContentView(), name);
        while (!(function.getParent() instanceof RecyclerView)) function = (View) function.getParent();
        function.performClick();
    }

    /** "回复" on another member's text turns the talk button to a reply to them, and the voice held then goes out as its reply. */
    @Test
    @org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
    public void aHeldVoiceRepliesToAMembersText() throws Exception {
        uploadsReachTheStandIn(backend);
        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"唱首歌\"}}");
        ChatGroupActivity activity = open("g1001");
        await(() -> ChatTabTest.textView(activity.getWindow().getDecorView(), "唱首歌") != null);
        View item = ChatTabTest.textView(activity.getWindow().getDecorView(), "唱首歌");
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        function(item, "回复");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        String hint = ((android.widget.TextView) activity.findViewById(R.id.tv_record)).getText().toString();
        assertTrue(hint, hint.startsWith("按住回复 "));
        holdToTalk(activity);
        await(() -> sent() > 1 && backend.server.store.containsKey("group_replies"));
        JsonObject reply = ((JsonArray) backend.server.store.get("group_replies")).get(0).getAsJsonObject();
        assertEquals("g1001-1", reply.get("origin_msg_id").getAsString());
        assertEquals("g1001-2", reply.get("reply_msg_id").getAsString());
        assertEquals("10002", reply.get("origin_uid").getAsString());
    }

    /** A member's reply to the user's text is on the recent-reply card when the user opens the group. */
    @Test
    public void aMembersReplyToTheUserIsOnItsCard() throws Exception {
        String send = "api/interactive/chatroom/message/send/";
        ChatTabTest.postAs(backend, "13800000001", send, "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"今晚唱歌吗\"}}");
        ChatTabTest.postAs(backend, "13800000002", send, "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"唱\"}}");
        JsonArray msgs = backend.server.store.get("group_msgs").getAsJsonObject().getAsJsonArray("g1001");
        java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
        ChatTabTest.postAs(backend, "13800000002", "api/chatroom/reply_msg/", "{\"group_id\":\"g1001\",\"origin_msg_id\":\"g1001-1\","
            + "\"origin_uid\":\"10001\",\"reply_msg_id\":\"g1001-2\",\"reply_uid\":\"10002\",\"reply_message_from\":\""
            + base64.encodeToString(msgs.get(1).toString().getBytes("UTF-8")) + "\",\"reply_message_to\":\""
            + base64.encodeToString(msgs.get(0).toString().getBytes("UTF-8")) + "\"}");
        ChatGroupActivity activity = open("g1001");
        android.widget.TextView title = activity.findViewById(R.id.tv_recent_reply_title);
        await(() -> title.length() > 0);
        assertEquals("你收到了1条回复消息", title.getText().toString());
        String hint = ((android.widget.TextView) activity.findViewById(R.id.tv_record)).getText().toString();
        assertTrue(hint, hint.startsWith("按住回复 "));
    }

    /** The flower of a message's function pop-up; a second tap only says it was sent already. */
    @Test
    public void aFlowerForAnotherMembersTextIsSentOnce() throws Exception {
        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"晚上好\"}}");
        ChatGroupActivity activity = open("g1001");
        for (int tap = 0; tap < 2; tap++) {
            // Each tap refreshes the list, which may bind the message to another row.
            function(rowOf(activity, "晚上好"), tap == 0 ? "送花" : "已送花");
            await(() -> !backend.server.received("api/interactive/chatroom/message/send_like/").isEmpty());
        }
        JsonObject liked = backend.server.store.get("group_msgs").getAsJsonObject().getAsJsonArray("g1001").get(0).getAsJsonObject();
        await(() -> liked.has("likes"));
        assertEquals(1, backend.server.received("api/interactive/chatroom/message/send_like/").size());
        assertEquals("已经送过花了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, liked.getAsJsonArray("likes").size());
    }

    /** A flower whose request fails (no network) is offered again, and the next tap sends it. */
    @Test
    public void aFlowerThatFailedToSendGoesOutOnTheNextTap() throws Exception {
        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"晚上好\"}}");
        ChatGroupActivity activity = open("g1001");
        View item = rowOf(activity, "晚上好");
        com.zalretor.android.foundation.speedy.SpeedyConfig offline = backend.speedyConfig();
        offline.baseUrl = "http://127.0.0.1:1/";
        Speedy.get().activeObservalApi(activity.getApplication(), offline);
        function(item, "送花");
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Speedy.get().activeObservalApi(activity.getApplication(), backend.speedyConfig());
        function(rowOf(activity, "晚上好"), "送花");
        JsonObject liked = backend.server.store.get("group_msgs").getAsJsonObject().getAsJsonArray("g1001").get(0).getAsJsonObject();
        await(() -> liked.has("likes"));
        assertEquals(1, liked.getAsJsonArray("likes").size());
    }

    /** A tap on another member's avatar offers the member's actions; "chat" opens a private chat with them. */
    @Test
    public void aMembersAvatarOpensAPrivateChatWithThem() throws Exception {
        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"加个好友\"}}");
        ChatGroupActivity activity = open("g1001");
        await(() -> ChatTabTest.textView(activity.getWindow().getDecorView(), "加个好友") != null);
        View item = ChatTabTest.textView(activity.getWindow().getDecorView(), "加个好友");
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        tapAvatar(item);
        dialog(activity).findViewById(R.id.btn_chat).performClick();
        android.content.Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.lorvidor.lazymelon.chat.private_chat.PrivateChatNativeActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("data").contains("\"t_uid\":\"10002\""));
    }

    /** "找歌词" of the "more" panel opens the music panel on the server's songs; a song tapped shows its lyrics. */
    @Test
    public void theMusicPanelShowsAPickedSongsLyrics() throws Exception {
        ChatGroupActivity activity = open("g1001");
        activity.findViewById(R.id.btn_multimedia).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View lyrics = ChatTabTest.textView(activity.getWindow().getDecorView(), "找歌词");
        while (!(lyrics.getParent() instanceof RecyclerView)) lyrics = (View) lyrics.getParent();
        lyrics.performClick();
        android.widget.ListView songs = activity.findViewById(R.id.music_panel_list);
        await(() -> songs.getAdapter().getCount() > 1);
        assertEquals("小幸运", songs.getAdapter().getItem(0));
        songs.performItemClick(null, 1, 1);
        assertEquals("还记得你说家是唯一的城堡", ((android.widget.TextView) activity.findViewById(R.id.music_panel_lyrics)).getText().toString());
    }

    /** A long press on another member's text offers "举报", which opens the report screen with the server's categories for it. */
    @Test
    @org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
    public void aMembersTextIsReportedFromALongPress() throws Exception {
        com.zalretor.android.jarvis.StartMain.pointAt(backend.server);
        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"加微信买货\"}}");
        ChatGroupActivity activity = open("g1001");
        await(() -> ChatTabTest.textView(activity.getWindow().getDecorView(), "加微信买货") != null);
        View text = ChatTabTest.textView(activity.getWindow().getDecorView(), "加微信买货");
        View item = text;
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        text.performLongClick();
        java.lang.reflect.Field field = com.lorvidor.lazymelon.chatgroup.adapter.ChatAdapter.class.getDeclaredField("reportPopWindow");
        field.setAccessible(true);
        PopupWindow pop = (PopupWindow) field.get(((RecyclerView) item.getParent()).getAdapter());
        assertTrue(pop.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ChatTabTest.textView(pop.getContentView(), "举报").performClick();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        android.content.Intent[] page = new android.content.Intent[1];
        await(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(com.lorvidor.lazymelon.UserReportActivity.class.getName(), page[0].getComponent().getClassName());
        assertEquals("g1001-1", page[0].getStringExtra("vid"));
        assertTrue(!page[0].getParcelableArrayListExtra("category").isEmpty());
    }

    /** A tap on a message's avatar (past the tap guard, whose static a new process would have fresh). */
    static void tapAvatar(View item) throws Exception {
        java.lang.reflect.Field last = FastClickChecker.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -500);
        item.findViewById(R.id.avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The group's admin (its creator) removes a member from a tap on their avatar, after confirming. */
    @Test
    public void theAdminRemovesAMember() throws Exception {
        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"刷屏了\"}}");
        ChatGroupActivity activity = open("g1001");
        await(() -> ChatTabTest.textView(activity.getWindow().getDecorView(), "刷屏了") != null);
        View item = ChatTabTest.textView(activity.getWindow().getDecorView(), "刷屏了");
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        tapAvatar(item);
        View kick = dialog(activity).findViewById(R.id.btn_kick);
        assertEquals(View.VISIBLE, kick.getVisibility());
        kick.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(activity).findViewById(R.id.btn_confirm).performClick();
        await(() -> "已把该用户踢出群".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray members = backend.server.store.get("chat_groups").getAsJsonObject().getAsJsonObject("g1001").getAsJsonArray("members");
        assertTrue(members.toString(), !members.contains(new com.google.gson.JsonPrimitive("10002")));
    }

    /** A member who is not the admin is offered no removal on the admin's avatar. */
    @Test
    public void aMemberCannotRemoveTheAdmin() throws Exception {
        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1002\",\"content_type\":1,\"content\":{\"body\":\"欢迎\"}}");
        ChatGroupActivity activity = open("g1002");
        await(() -> ChatTabTest.textView(activity.getWindow().getDecorView(), "欢迎") != null);
        View item = ChatTabTest.textView(activity.getWindow().getDecorView(), "欢迎");
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        tapAvatar(item);
        assertEquals(View.GONE, dialog(activity).findViewById(R.id.btn_kick).getVisibility());
        assertEquals(View.VISIBLE, dialog(activity).findViewById(R.id.btn_report).getVisibility());
    }

    /** Another member's red packet in the open group, tapped, and the open dialog's packet tapped. */
    private ChatGroupActivity openRedPacket(int id) throws Exception {
        ChatTabTest.postAs(backend, "13800000002", "api/interactive/chatroom/message/send/",
            "{\"conversation_type\":\"chatgroup\",\"t_uid\":\"g1001\",\"content_type\":1,\"content\":{\"body\":\"[红包]\","
            + "\"extra\":{\"msg_type\":1,\"red_envelope_id\":" + id + ",\"note_content\":\"恭喜发财\"}}}");
        ChatGroupActivity activity = open("g1001");
        await(() -> ChatTabTest.textView(activity.getWindow().getDecorView(), "恭喜发财") != null);
        View packet = ChatTabTest.textView(activity.getWindow().getDecorView(), "恭喜发财");
        while (packet.getId() != R.id.ll_item) packet = (View) packet.getParent();
        // the packets' tap guard is a static too
        java.lang.reflect.Field last = com.lorvidor.lazymelon.chatgroup.adapter.RedPacketHolder.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -500);
        packet.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(activity).findViewById(R.id.ll_packet_bg).performClick();
        // The tap dismisses the open dialog; its removal is committed at once, as the main thread does
        // long before a device's answer comes (the miss dialog, under the same tag, is skipped while it is there).
        activity.getSupportFragmentManager().executePendingTransactions();
        await(() -> !backend.server.received("api/chatroom/receive_red_envelope/").isEmpty());
        return activity;
    }

    static android.app.Dialog dialog(ChatGroupActivity activity) {
        android.app.Dialog dialog = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                dialog = ((android.support.v4.app.DialogFragment) f).getDialog();
            }
        }
        return dialog;
    }

    /** A red packet another member sends: opening it takes a share and shows the user's red packet page. */
    @Test
    public void aRedPacketOpensToItsShare() throws Exception {
        openRedPacket(501);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        android.content.Intent[] page = new android.content.Intent[1];
        await(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(com.lorvidor.lazymelon.activity.CampaignActivity.class.getName(), page[0].getComponent().getClassName());
        assertTrue(page[0].getStringExtra("url").contains("red_id=501"));
        assertEquals(30, backend.server.store.get("red_envelopes").getAsJsonObject().getAsJsonObject("501")
            .getAsJsonObject("got").get("10001").getAsInt());
    }

    /** One with no share left shows the server's miss text and opens no page. */
    @Test
    public void aRedPacketWithNoShareLeftSaysSo() throws Exception {
        ChatGroupActivity activity = openRedPacket(502);
        await(() -> dialog(activity) != null && dialog(activity).findViewById(R.id.tv_miss_text) != null
            && ((android.widget.TextView) dialog(activity).findViewById(R.id.tv_miss_text)).length() > 0);
        assertEquals("手慢了，红包派完了", ((android.widget.TextView) dialog(activity).findViewById(R.id.tv_miss_text)).getText().toString());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
