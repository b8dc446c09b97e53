package com.zalretor.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendRule;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A live room's gift panel: the gifts and balance from the server, a chosen gift sent, one beyond the balance refused. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GiftPanelTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A logged-in user opens a room by its link and taps the gift button; gives the panel's grid of gifts. */
    public static RecyclerView openPanelInARoom(StartMain host, BackendRule backend) throws Exception {
        StartMain.pointAt(backend.server);
        UserInfoManager.saveLoginInfo(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"uid\":1001,\"phone\":\"13900000001\"}", LoginRsp.class));
        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("uhuh://www.app.example/live/liveActivity?key_room_id=1001"))
                .setClassName(StartMain.PACKAGE, "com.zalretor.live.business.pullstream.liveroom.LiveForwardActivity"));
        host.runUntil("LivePagerActivity", Duration.ofSeconds(20));
        await(() -> host.top().findViewById(R.id.iv_comment_gift) != null);
        host.top().findViewById(R.id.iv_comment_gift).performClick();

        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView balance = root.findViewById(R.id.tv_property);
        ViewPager pager = root.findViewById(R.id.pager_gifts);
        await(() -> "100".contentEquals(balance.getText()) && pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return (RecyclerView) pager.getChildAt(0);
    }

    @Test
    public void sendsTheChosenGiftFromTheBalance() throws Exception {
        RecyclerView grid = openPanelInARoom(host, backend);
        assertEquals(3, grid.getAdapter().getItemCount());

        grid.getChildAt(1).performClick();
        grid.getRootView().findViewById(R.id.btn_send).performClick();
        await(() -> !backend.server.received("api/live/money/send_gift/").isEmpty());

        String sent = backend.server.received("api/live/money/send_gift/").get(0);
        assertTrue(sent, sent.contains("\"gift_id\":2") && sent.contains("\"gcnt\":1") && sent.contains("\"gvcnt\":10"));
        assertTrue(sent, sent.contains("\"room_id\":1001,\"show_id\":5001,\"anchor_id\":9001"));
    }

    /** A gift that costs more than the balance is refused (W0001): the user is told, nothing is paid. */
    @Test
    public void aGiftBeyondTheBalanceIsRefused() throws Exception {
        RecyclerView grid = openPanelInARoom(host, backend);

        grid.getChildAt(2).performClick();
        grid.getRootView().findViewById(R.id.btn_send).performClick();
        await(() -> "余额不足，请先充值即可送礼～".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("余额不足，请先充值即可送礼～", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.received("api/live/money/send_gift/").get(0).contains("\"gift_id\":3"));
    }
}
