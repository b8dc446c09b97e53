package com.lorvidor.lazymelon.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import backend.BackendRule;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.user.growth.event.FlowerStatusEvent;
import com.lorvidor.lazymelon.user.growth.response.ActivityState;
import com.lorvidor.lazymelon.utilView.RedPacketAwardController;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.JarvisApplication;
import com.zalretor.android.jarvis.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The new-user red packet, against the backend stand-in (the sign-in on login: DailySignInTest). */
@RunWith(RobolectricTestRunner.class)
public class GrowthTest {
    @Rule public BackendRule backend = new BackendRule();

    private final List<Object> events = new ArrayList<>();
    private MainApplication app;

    @Subscribe
    public void onFlower(FlowerStatusEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        Speedy.get().activeApi(app, backend.speedyConfig());
        // The growth and red-packet requests go through the API that JarvisApplication points at its "game_host".
        app.getSharedPreferences(JarvisApplication.HOST_SETTINGS, 0).edit().putString("game_host", backend.server.host()).commit();
        JsonObject session = new JsonObject();
        session.addProperty("phone", "13900000001");
        backend.server.store.put("session", session);
        UserInfoManager.saveLoginInfo(app, new Gson().fromJson("{\"uid\":1001,\"phone\":\"13900000001\"}", LoginRsp.class));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void receiveRedPacket(FragmentActivity activity) {
        ActivityState.CampaignInfo info = new Gson().fromJson("{\"name\":\"新人红包\",\"content\":\"1.88元\"}",
                ActivityState.CampaignInfo.class);
        new RedPacketAwardController(activity, info).showDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View award = ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getDialog()
                .getWindow().getDecorView();
        assertEquals("新人红包", ((TextView) award.findViewById(R.id.tv_award_content)).getText().toString());
        award.findViewById(R.id.tv_award_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<android.support.v4.app.Fragment> shown = activity.getSupportFragmentManager().getFragments();
        View open = ((DialogFragment) shown.get(shown.size() - 1)).getDialog().getWindow().getDecorView();
        assertEquals("1.88元", ((TextView) open.findViewById(R.id.tv_new_award_amount)).getText().toString());
        open.findViewById(R.id.cl_new_award_amount).performClick();
    }

    @Test
    public void aNewUserReceivesTheRedPacketOnce() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        receiveRedPacket(activity);
        await(() -> !events.isEmpty());
        FlowerStatusEvent received = (FlowerStatusEvent) events.get(events.size() - 1);
        assertEquals(2, received.getType());
        assertEquals(10, received.getValue());
        assertTrue(EventBus.getDefault().getStickyEvent(com.lorvidor.lazymelon.event.RedPacketReceivedEvent.class) != null);

        events.clear();
        receiveRedPacket(activity);
        await(() -> !events.isEmpty());
        assertEquals("您是老用户，可在声斗士内收获鲜花领红包~", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.server.received("api/growth_invite/v2/new_user/receive_red_packet/").size());
    }
}
