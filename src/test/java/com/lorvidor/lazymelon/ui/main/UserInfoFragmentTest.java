package com.lorvidor.lazymelon.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import backend.BackendRule;

import com.zalretor.android.jarvis.StartMain;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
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
 * The mine page (the "myself" tab's UserFragment): its card shows the signed-in user's name and counts as the server holds them.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
@Config(application = MainApplication.class)
public class UserInfoFragmentTest {
    @Rule public BackendRule backend = new BackendRule();

    @Before
    public void signedInAgainstTheBackend() throws Exception {
        StartMain.pointAt(backend.server);
    }


    @org.junit.After
    public void signOut() {
        UserInfoManager.clearUserInfo(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTheUsersNameAndCounts() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        UserInfoManager.clearUserInfo(app);
        app.getSharedPreferences("USER_INFO_SP_V", 0).edit().putString("uh_u_i_v", "1001").commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.lorvidor.lazymelon.ui.mine.UserFragment mine = new com.lorvidor.lazymelon.ui.mine.UserFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        UserInfoFragment card = (UserInfoFragment) mine.getChildFragmentManager().findFragmentById(R.id.user_info);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("小甜瓜", ((TextView) card.getView().findViewById(R.id.nick_name)).getText().toString());
        assertEquals("3", ((TextView) card.getView().findViewById(R.id.works)).getText().toString());
        assertEquals(1, backend.server.received("api/user_info/get_user_by_id/").size());
    }
}
