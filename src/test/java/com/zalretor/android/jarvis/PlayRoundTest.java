package com.zalretor.android.jarvis;

import static com.zalretor.android.jarvis.GameHomeTest.texts;
import static com.zalretor.android.jarvis.GameHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.zalretor.android.jarvis.account.AccountActivity;
import com.zalretor.android.jarvis.base.ShortCutDialog;
import com.zalretor.android.jarvis.game.GameResultActivity;
import com.zalretor.android.jarvis.game.ShareRecordFragment;
import com.zalretor.android.jarvis.h5.ReportActivity;
import com.zalretor.android.jarvis.index.IndexActivity;
import com.zalretor.android.jarvis.login.UserManager;
import com.zalretor.android.jarvis.section.room.BackpressFragment;
import com.zalretor.android.jarvis.section.room.PlayActivity;
import com.zalretor.android.jarvis.section.room.PlayStateRoundFailedFragment;
import com.zalretor.android.jarvis.section.room.UserInfoFragment;
import com.zalretor.android.lib.jarvis.api.RoomResponse;
import com.zalretor.android.lib.jarvis.message.impl.MQTTClient;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendRule;

/** Playing a round: from the home's start button (permissions, login) through matching into the room and its first round. */
@RunWith(RobolectricTestRunner.class)
public class PlayRoundTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();
    private IndexActivity home;

    @Before
    public void openHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(JarvisApplication.HOST_SETTINGS, 0).edit()
                .putString("game_host", backend.server.host()).commit();
        UserManager.get().clearGameUserInfo();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the system binds the app's MQTT service
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent(app, MqttService.class)));
        home = (IndexActivity) host.launch("com.zalretor.android.jarvis.index.IndexActivity", null);
    }

    @After
    public void closeScreens() {
        host.closeAll();
    }

    /** Taps the screen where the view shows, as a finger does: down and up at its centre, through the window. */
    private static void tapOnScreen(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the mic and answers each of the room's two rounds, until the room ends. */
    private void answerBothRounds(PlayActivity play) {
        waitFor(() -> texts(play.findViewById(android.R.id.content)).contains("求"));
        for (int round = 1; round <= 2; round++) {
            int answers = round;
            waitFor(() -> {
                play.findViewById(R.id.play_state_container).performClick();
                return backend.server.received("api/voice_warrior/room_answer").size() == answers;
            });
        }
        waitFor(() -> shadowOf(play).peekNextStartedActivity() != null);
    }

    private PlayActivity startMatch() throws Exception {
        tapOnScreen(home, home.findViewById(R.id.btn_index_go));
        waitFor(() -> home.findViewById(R.id.login_index_phone_btn_) != null);
        home.findViewById(R.id.login_index_phone_btn_).performClick();
        waitFor(() -> home.findViewById(R.id.login_phone_number_et) != null);
        ((EditText) home.findViewById(R.id.login_phone_number_et)).setText("13800000001");
        home.findViewById(R.id.login_phone_captch_tip).performClick();
        waitFor(() -> !backend.server.received("verify/captcha/send/").isEmpty());
        ((EditText) home.findViewById(R.id.login_phone_captch_et)).setText(GameHomeTest.sentCode(backend, "13800000001"));
        home.findViewById(R.id.login_phone_ok).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        host.runUntil("PlayActivity", Duration.ofSeconds(5));
        return (PlayActivity) host.top();
    }

    @Test
    public void matchesIntoARoomAndTheChainStarts() throws Exception {
        PlayActivity play = startMatch();
        View root = play.findViewById(android.R.id.content);
        // the opening idiom, then round 1 of 3 with its hidden characters
        waitFor(() -> texts(root).containsAll(Arrays.asList("睛", "/2", "求")));
        assertEquals(1, backend.server.received("api/voice_warrior/match").size());
    }

    @Test
    public void robbingTheMicSendsTheRecordingAndASilentOneIsWrong() throws Exception {
        PlayActivity play = startMatch();
        View root = play.findViewById(android.R.id.content);
        waitFor(() -> texts(root).contains("求"));
        play.findViewById(R.id.play_state_container).performClick();
        waitFor(() -> backend.server.received("api/voice_warrior/room_answer").size() == 1);
        Fragment game = play.getSupportFragmentManager().getFragments().get(0);
        // the microphone hears silence, so the server judges the answer wrong
        waitFor(() -> game.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PlayStateRoundFailedFragment));
    }

    /**
     * Answers spoken into the microphone (a tone through the audio shadow) win both rounds; the home shows their coins,
     * the account the answers and right answers added.
     */
    @Test
    public void aRoundAnsweredAloudIsWonAndTheHomeShowsItsCoins() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                for (int i = offset + 1; i < offset + size; i += 2) {
                    audio[i] = (byte) (i % 64 - 32);
                }
                return size;
            }
        });
        PlayActivity play = startMatch();
        answerBothRounds(play);
        host.runUntil("GameResultActivity", Duration.ofSeconds(5));
        GameResultActivity result = (GameResultActivity) host.top();
        waitFor(() -> "20".contentEquals(((TextView) result.findViewById(R.id.top_1_record_score)).getText()));
        result.findViewById(R.id.result_home).performClick();
        host.runUntil("IndexActivity", Duration.ofSeconds(5));
        TextView score = home.findViewById(R.id.user_info_score);
        waitFor(() -> "340".contentEquals(score.getText()));
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.user_info_default).performClick();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView answers = account.findViewById(R.id.account_score_1_value);
        waitFor(() -> "42".contentEquals(answers.getText()));
        assertEquals("32", ((TextView) account.findViewById(R.id.account_score_2_value)).getText().toString());
    }

    /** Leaving the room from the back dialog (退出游戏) drops its MQTT connection and the service's binding. */
    @Test
    public void leavingTheRoomDropsItsConnection() throws Exception {
        PlayActivity play = startMatch();
        waitFor(() -> texts(play.findViewById(android.R.id.content)).contains("求"));
        int connected = backend.server.mqttClients();
        play.onBackPressed();
        waitFor(() -> play.getSupportFragmentManager().findFragmentByTag("BackpressFragment") != null);
        ((BackpressFragment) play.getSupportFragmentManager().findFragmentByTag("BackpressFragment"))
                .getDialog().findViewById(R.id.tv_pop_no).performClick();
        waitFor(() -> backend.server.mqttClients() == connected - 1
                && shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    /** A recording file that cannot be opened (a folder in its place) leaves the microphone running while the user answers. */
    @Test
    public void anAnswerWhoseRecordingFileCannotBeOpenedKeepsTheMicrophoneRunning() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "raw.pcm/in-the-way").mkdirs();
        AtomicInteger frames = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                frames.incrementAndGet();
                return size;
            }
        });
        PlayActivity play = startMatch();
        waitFor(() -> texts(play.findViewById(android.R.id.content)).contains("求"));
        play.findViewById(R.id.play_state_container).performClick();
        waitFor(() -> frames.get() >= 20);
    }

    @Test
    public void aQuickMessageReachesTheRoom() throws Exception {
        PlayActivity play = startMatch();
        View root = play.findViewById(android.R.id.content);
        waitFor(() -> texts(root).contains("求"));
        play.findViewById(R.id.btn_pass).performClick();
        Fragment game = play.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> game.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShortCutDialog));
        ShortCutDialog dialog = (ShortCutDialog) game.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShortCutDialog).findFirst().get();
        RecyclerView shortcuts = dialog.getDialog().findViewById(R.id.widget_shortcut);
        waitFor(() -> shortcuts.getChildCount() == 3);
        shortcuts.getChildAt(1).performClick();
        waitFor(() -> texts(play.findViewById(R.id.rv_comment)).contains("加油！"));
    }

    @Test
    public void tappingAPlayerShowsTheirStatsAndReportOpensTheReportPage() throws Exception {
        PlayActivity play = startMatch();
        waitFor(() -> texts(play.findViewById(android.R.id.content)).contains("求"));
        RecyclerView players = play.findViewById(R.id.rv_live_user_list);
        waitFor(() -> players.getChildCount() == 3);
        players.getChildAt(1).performClick();
        waitFor(() -> play.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UserInfoFragment));
        UserInfoFragment info = (UserInfoFragment) play.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserInfoFragment).findFirst().get();
        waitFor(() -> texts(info.getDialog().getWindow().getDecorView()).containsAll(Arrays.asList("接龙达人", "81", "90")));
        // reporting the player opens the game's report page on its host
        info.getDialog().findViewById(R.id.tv_report).performClick();
        Intent report = shadowOf(play).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        ReportActivity page = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        assertTrue(shadowOf(GameHomeTest.findWebView(page.findViewById(android.R.id.content))).getLastLoadedUrl()
                .startsWith(backend.server.url() + "report/?status_bar_height=20&token="));
    }

    @Test
    public void aFullRoundEndsOnTheResultsWhoseRecordSavesToTheGallery() throws Exception {
        PlayActivity play = startMatch();
        answerBothRounds(play);
        GameResultActivity result = Robolectric.buildActivity(GameResultActivity.class,
                shadowOf(play).getNextStartedActivity()).setup().get();
        waitFor(() -> result.findViewById(R.id.list_3_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, result.findViewById(R.id.list_4_layout).getVisibility());
        result.findViewById(R.id.result_share).performClick();
        waitFor(() -> result.getSupportFragmentManager().findFragmentByTag("share_record") != null);
        ShareRecordFragment share = (ShareRecordFragment) result.getSupportFragmentManager().findFragmentByTag("share_record");
        waitFor(() -> share.getDialog() != null && share.getDialog().findViewById(R.id.share_saved_icon) != null);
        share.getDialog().findViewById(R.id.share_saved_icon).performClick();
        waitFor(() -> "保存图片成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A broker whose backlog is full takes no connection: the room's MQTT set-up fails after its ten-second tries (MQTT 3.1.1, then 3.1). */
    @Test
    public void aBrokerThatTakesNoConnectionFailsTheRoomsSetUp() throws Exception {
        List<Socket> queued = new ArrayList<>();
        try (ServerSocket broker = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            try {
                for (int i = 0; i < 16; i++) {
                    queued.add(new Socket());
                    queued.get(i).connect(broker.getLocalSocketAddress(), 500);
                }
            } catch (SocketTimeoutException full) {
            }
            RoomResponse room = new RoomResponse();
            room.setMqtt_addr("tcp://127.0.0.1:" + broker.getLocalPort());
            room.setBt("player");
            room.setTb("secret");
            room.setSub_chan("room/1");
            Throwable[] failed = new Throwable[1];
            new MQTTClient().init(room, "stalled").subscribe(ok -> { }, e -> failed[0] = e);
            for (long end = System.currentTimeMillis() + 40000; failed[0] == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(failed[0] != null);
        } finally {
            for (Socket s : queued) s.close();
        }
    }
}
