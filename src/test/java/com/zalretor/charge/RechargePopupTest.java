package com.zalretor.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.BackendRule;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.gift.GiftPanelTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Recharge from a live room's gift panel: a product is chosen, its order created, and WeChat pay
 * asked for; with no WeChat here the user is told to install it, and nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RechargePopupTest {
    @Rule public BackendRule backend = new BackendRule();

    private final StartMain host = new StartMain();

    @Test
    public void ordersTheChosenProductAndStaysUnpaid() throws Exception {
        GiftPanelTest.openPanelInARoom(host, backend).getRootView().findViewById(R.id.btn_gift_charge).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView grid = content.findViewById(R.id.grid_charge);
        GiftPanelTest.await(() -> grid.getAdapter() != null);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        assertEquals(3, grid.getAdapter().getItemCount());

        grid.getChildAt(0).performClick();
        content.findViewById(R.id.btn_charge).performClick();
        GiftPanelTest.await(() -> "请安装微信".equals(ShadowToast.getTextOfLatestToast()));

        String order = backend.server.received("api/live/money/deposit/create/").get(0);
        assertTrue(order, order.contains("\"product_id\":11"));
        assertEquals(1, backend.server.received("api/live/money/pay/").size());
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
    }
}
