package com.lorvidor.lazymelon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendRule;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.StartMain;
import com.zalretor.android.lib.core.base.param.ReportItemData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Reporting a user in private chat. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserReportTest {
    @Rule public BackendRule backend = new BackendRule();

    @Before
    public void pointAtBackend() throws Exception {
        StartMain.pointAt(backend.server);
    }

    private Activity open() {
        ArrayList<ReportItemData> reasons = new ArrayList<>();
        reasons.add(new ReportItemData("1", "色情低俗"));
        reasons.add(new ReportItemData("9", "其他"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserReportActivity.class)
                .putExtra("type", 2).putExtra("to_uid", 10002L).putParcelableArrayListExtra("category", reasons);
        return Robolectric.buildActivity(UserReportActivity.class, intent).setup().get();
    }

    /** A tap as a finger gives it (the submit button acts on touch). */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the reason in the given row of the report page. */
    public static void check(Activity page, int row) {
        ListView list = page.findViewById(R.id.report_type_list);
        shadowOf(list).populateItems();
        list.getChildAt(row).findViewById(R.id.report_item_checkbox).performClick();
    }

    @Test
    public void aCheckedReasonReachesTheServerAndTheScreenCloses() throws Exception {
        Activity page = open();
        check(page, 0);
        tap(page.findViewById(R.id.layout_submit));
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(page.isFinishing());
        assertTrue(backend.server.received("api/feedback/add/report/").get(0).contains("\"categories\":\"1\""));
    }

    @Test
    public void otherWithoutANoteIsRefused() {
        Activity page = open();
        check(page, 1);
        ((EditText) page.findViewById(R.id.report_other_edit)).setText("  ");
        tap(page.findViewById(R.id.layout_submit));

        assertEquals("“其他”要备注原因哦～", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.server.received("api/feedback/add/report/").size());
    }
}
