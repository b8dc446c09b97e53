package com.zalretor.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendRule;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** A live room's gift panel: the gifts and balance from the server, and a chosen gift sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class GiftPanelTest {
    @Rule public BackendRule backend = new BackendRule();

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private GiftPanel openPanel() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Speedy.get().activeObservalApi(app, backend.speedyConfig());
        UserInfoManager.saveLoginInfo(app, new Gson().fromJson("{\"uid\":1001,\"phone\":\"13900000001\"}", LoginRsp.class));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        GiftPanel panel = new GiftPanel(activity, 7L, 9L, 3L, null);
        panel.show();
        View root = panel.rootView;
        TextView balance = root.findViewById(R.id.tv_property);
        ViewPager pager = root.findViewById(R.id.pager_gifts);
        await(() -> "100".contentEquals(balance.getText()) && pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return panel;
    }

    @Test
    public void sendsTheChosenGiftFromTheBalance() throws Exception {
        GiftPanel panel = openPanel();
        View root = panel.rootView;
        TextView balance = root.findViewById(R.id.tv_property);
        RecyclerView grid = (RecyclerView) ((ViewPager) root.findViewById(R.id.pager_gifts)).getChildAt(0);
        assertEquals(3, grid.getAdapter().getItemCount());

        grid.getChildAt(1).performClick();
        root.findViewById(R.id.btn_send).performClick();
        await(() -> !backend.server.received("api/live/money/send_gift/").isEmpty());

        String sent = backend.server.received("api/live/money/send_gift/").get(0);
        assertTrue(sent, sent.contains("\"gift_id\":2") && sent.contains("\"gcnt\":1") && sent.contains("\"gvcnt\":10"));
        panel.refreshBalance();
        await(() -> "90".contentEquals(balance.getText()));
        assertEquals("90", balance.getText().toString());
    }

    /** A gift that costs more than the balance is refused (W0001): the user is told, and the balance stays. */
    @Test
    public void aGiftBeyondTheBalanceIsRefused() throws Exception {
        GiftPanel panel = openPanel();
        View root = panel.rootView;
        RecyclerView grid = (RecyclerView) ((ViewPager) root.findViewById(R.id.pager_gifts)).getChildAt(0);

        grid.getChildAt(2).performClick();
        root.findViewById(R.id.btn_send).performClick();
        await(() -> "余额不足，请先充值即可送礼～".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("余额不足，请先充值即可送礼～", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.received("api/live/money/send_gift/").get(0).contains("\"gift_id\":3"));
        panel.refreshBalance();
        await(() -> false);
        assertEquals("100", ((TextView) root.findViewById(R.id.tv_property)).getText().toString());
    }
}
