/*
 * Builds and sends one app-start log event, dropping any call that comes within a second of the
 * last accepted one. The shared instance keeps that last report time. Each accepted call shifts
 * the start time by the application's server time offset and reads the stored tips state. It then
 * hands the event to the EventLogger singleton, triggers a stats report and records the lowercased
 * tab as the tab source.
 */
package com.lorvidor.lazymelon.util;

import android.content.Context;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.param.log.AppStart;

public class AppStartReporter {

    private long lastReportTime = -1L;

    private static AppStartReporter instance;

    private AppStartReporter() {
    }

    public static AppStartReporter getInstance() {
        if (instance == null) {
            synchronized (EventLogger.class) {
                if (instance == null) {
                    instance = new AppStartReporter();
                }
            }
        }
        return instance;
    }

    public void reportAppStart(Context context, String tab, long startTime, boolean fromSplash,
                               String scheme, String pageId) {

        long currentTime = System.currentTimeMillis();
        // lastReportTime starts at -1, so the first call always passes; after that, calls closer
        // than 1000 ms apart return before anything is logged.
        if (currentTime - lastReportTime < 1000) { // 避免1秒内上报多次
            return;
        }
        lastReportTime = currentTime;

        long startMark = startTime + MainApplication.getInstance().getServerTimeOffsetMillis();
        // 生成点击启动上报数据
        String tips = PrefsStore.getStringInApp("SP_TIPS_STATE", "");
        AppStart appStartEvent = new AppStart(tab, tips, startMark, fromSplash, scheme, pageId);
        EventLogger.getInstance().logEvent(appStartEvent);

        StatsUtil.reportStats(context);
        MainApplication.getInstance().setTabSource(tab.toString().toLowerCase());
    }

}
