package com.zalretor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import backend.BackendRule;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.activity.LiveAnthorApplyActivity;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.live.business.pullstream.livehall.LiveHallFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The anchor apply page (web part): a signed-in user who is no anchor taps the live hall's start button. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveAnthorApplyTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void theStartButtonOpensTheApplyPageOnTheServersLinkAndItsCloseButtonShutsIt() throws Exception {
        ((JsonObject) backend.server.store.get("live")).getAsJsonObject("me").addProperty("is_anchor", 0);
        StartMain host = new StartMain();
        LiveHallFragment hall = LiveHallTest.openLiveTab(host, backend);
        com.lorvidor.lazymelon.chatgroup.ChatTabTest.signIn(backend, "13800000001");
        UserInfoManager.saveLoginInfo(host.top(), new Gson().fromJson("{\"uid\":10001,\"phone\":\"13800000001\"}", LoginRsp.class));
        hall.getView().findViewById(R.id.rl_live_start).performClick();
        LiveHallTest.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        // the implicit action resolves, through the manifest, to the apply page
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo page = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        assertEquals(LiveAnthorApplyActivity.class.getName(), page.activityInfo.name);
        Activity apply = Robolectric.buildActivity(LiveAnthorApplyActivity.class, next).setup().get();
        assertEquals(backend.server.url() + "anchor/apply", shadowOf((WebView) apply.findViewById(R.id.comment_web)).getLastLoadedUrl());

        apply.findViewById(R.id.live_apply_close).performClick();
        assertTrue(apply.isFinishing());
    }
}
