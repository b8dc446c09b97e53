package com.zalretor.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Recharge: a product is chosen, its order created, and WeChat pay asked for; with no WeChat here the
 * user is told to install it, and nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RechargePopupTest {
    @Rule public BackendRule backend = new BackendRule();

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void ordersTheChosenProductAndStaysUnpaid() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Speedy.get().activeObservalApi(app, backend.speedyConfig());
        UserInfoManager.saveLoginInfo(app, new Gson().fromJson("{\"uid\":1001,\"phone\":\"13900000001\"}", LoginRsp.class));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        RechargePopup popup = new RechargePopup(activity, 1001L);
        popup.show();
        Field contentField = RechargePopup.class.getDeclaredField("contentView");
        contentField.setAccessible(true);
        View content = (View) contentField.get(popup);
        RecyclerView grid = content.findViewById(R.id.grid_charge);
        await(() -> grid.getAdapter() != null);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        assertEquals(3, grid.getAdapter().getItemCount());

        grid.getChildAt(0).performClick();
        content.findViewById(R.id.btn_charge).performClick();
        await(() -> "请安装微信".equals(ShadowToast.getTextOfLatestToast()));

        String order = backend.server.received("api/live/money/deposit/create/").get(0);
        assertTrue(order, order.contains("\"product_id\":11") && order.contains("\"uid\":1001"));
        assertEquals(1, backend.server.received("api/live/money/pay/").size());
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
    }
}
