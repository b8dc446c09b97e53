package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendRule;

import com.zalretor.android.jarvis.StartMain;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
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
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** The mine page's "my earnings" entry opens MyExpertActivity, which lists the user's figures. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = MainApplication.class)
public class MyExpertActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    @Before
    public void pointAtBackend() throws Exception {
        StartMain.pointAt(backend.server);
        com.lorvidor.lazymelon.chatgroup.ChatTabTest.signIn(backend, "13800001001");
    }


    @Test
    public void showsTheEarningsTheServerHolds() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyExpertActivity.class);
        MyExpertActivity activity = Robolectric.buildActivity(MyExpertActivity.class, intent).setup().get();
        TextView content = activity.findViewById(R.id.expert_content);
        for (int i = 0; i < 500 && content.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(content.getText().toString(), content.getText().toString().contains("累计收益: 18.60元"));
        assertEquals(1, backend.server.received("api/user_info/get_expert_data/").size());
    }
}
