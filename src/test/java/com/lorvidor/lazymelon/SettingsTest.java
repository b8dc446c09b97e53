package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.adapter.ReportTypeListAdapter;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Settings, agreement and report pieces that are in the build while UserSettingActivity waits on EventLogger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SettingsTest {

    @Test
    public void agreementOpensWithItsTitleAndPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAgreementActivity.class)
                .putExtra("data", "https://license.vendor.example/privacy_gc.html?brand=v82")
                .putExtra("title", "隐私政策");
        UserAgreementActivity activity = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();

        TextView title = activity.findViewById(R.id.user_agreement_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("隐私政策", title.getText().toString());
        WebView web = activity.findViewById(R.id.show_web_view);
        assertEquals("https://license.vendor.example/privacy_gc.html?brand=v82", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void agreementWithoutUrlLoadsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAgreementActivity.class);
        UserAgreementActivity activity = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.user_agreement_title).getVisibility());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.show_web_view)).getLastLoadedUrl());
    }

    @Test
    public void secretMenuKeepsItsSwitchesHiddenOffTheLocalTestChannel() {
        SecretMenuActivity activity = Robolectric.buildActivity(SecretMenuActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.layout_production).getVisibility());
        assertFalse(activity.findViewById(R.id.set_tv_title).isEnabled());
    }

    @Test
    public void secretMenuOpensEachUiKitSample() throws Exception {
        SecretMenuActivity menu = Robolectric.buildActivity(SecretMenuActivity.class).setup().get();
        menu.findViewById(R.id.uikit_container).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        android.app.Activity samples = Robolectric.buildActivity(com.lorvidor.lazymelon.uikit.samples.UiKitSampleActivity.class, next).setup().get();
        for (int id : new int[] {R.id.dialog, R.id.popup, R.id.skeleton, R.id.tab_layout, R.id.toast}) {
            samples.findViewById(id).performClick();
            Intent sample = shadowOf(samples).getNextStartedActivity();
            android.app.Activity shown = Robolectric.buildActivity(
                    Class.forName(sample.getComponent().getClassName()).asSubclass(android.app.Activity.class), sample).setup().get();
            if (shown instanceof com.lorvidor.lazymelon.uikit.samples.ToastSampleActivity) {
                shown.findViewById(R.id.toast_short).performClick();
                assertEquals("text", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.part");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2 * 1024 * 1024]);
        }
        assertEquals("2.00M", FileUtil.getInstance().getTotalCacheSize());

        FileUtil.getInstance().clearOldVideoCache();

        assertFalse(cached.exists());
        assertEquals("0.00M", FileUtil.getInstance().getTotalCacheSize());
    }

    @Test
    public void reportReasonTapChecksItAndOtherNeedsItsKey() {
        List<ReportItemData> items = new ArrayList<>();
        items.add(item("1", "垃圾广告"));
        items.add(item("9", "其他"));
        List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                messages.add(msg.what);
            }
        };
        ReportTypeListAdapter adapter = new ReportTypeListAdapter(RuntimeEnvironment.getApplication(), items, handler);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        adapter.getView(0, null, parent);
        View other = adapter.getView(1, null, parent);

        View row = other.findViewById(R.id.root);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, adapter.getCheckedKeys().size());
        assertEquals(9, (int) adapter.getCheckedKeys().get(0));
        assertTrue(adapter.isOtherItemChecked());
        assertEquals(Integer.valueOf(0), messages.get(0));
    }

    /** A row first made further down the list, then reused for the top row, checks the top row's reason. */
    @Test
    public void aReusedReportRowChecksItsOwnReason() {
        List<ReportItemData> items = new ArrayList<>();
        items.add(item("1", "垃圾广告"));
        items.add(item("9", "其他"));
        Handler handler = new Handler(Looper.getMainLooper());
        ReportTypeListAdapter adapter = new ReportTypeListAdapter(RuntimeEnvironment.getApplication(), items, handler);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, adapter.getView(1, null, parent), parent).findViewById(R.id.root);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        assertEquals(1, adapter.getCheckedKeys().size());
        assertEquals(1, (int) adapter.getCheckedKeys().get(0));
    }

    private static ReportItemData item(String key, String name) {
        return new ReportItemData(key, name);
    }
}
