package com.lorvidor.lazymelon.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import backend.BackendRule;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.zalretor.android.jarvis.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/**
 * The mine page's card shows the signed-in user's name and counts as the server holds them.
 * Pending: UserInfoFragment waits on the dependency loop (EventLogger, FourFeedActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UserInfoFragmentTest {
    @Rule public BackendRule backend = new BackendRule();

    @Before
    public void signedInAgainstTheBackend() throws Exception {
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.zalretor.android.jarvis-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        String head = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n";
        Files.write(prefs.resolve("CLIENT_CONFIG_SP_2.xml"), (head + "    <string name=\"upload_host\">" + backend.server.host()
            + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
        Files.write(prefs.resolve("CLIENT_CONFIG_SP_3.xml"), (head + "    <int name=\"is_used_https\" value=\"0\" />\n</map>\n")
            .getBytes(StandardCharsets.UTF_8));
        Files.write(prefs.resolve("USER_INFO_SP_V.xml"), (head + "    <string name=\"uh_u_i_v\">1001</string>\n</map>\n")
            .getBytes(StandardCharsets.UTF_8));
        for (String name : new String[] {"httpUrl", "httpsUrl", "cdnUrl"}) {
            Field url = BaseUrl.class.getDeclaredField(name);
            url.setAccessible(true);
            url.set(null, null);
        }
    }

    @Test
    public void showsTheUsersNameAndCounts() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserInfoFragment card = new UserInfoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("小甜瓜", ((TextView) card.getView().findViewById(R.id.nick_name)).getText().toString());
        assertEquals("3", ((TextView) card.getView().findViewById(R.id.works)).getText().toString());
        assertEquals(1, backend.server.received("api/user_info/get_user_by_id/").size());
    }
}
