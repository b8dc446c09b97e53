/*
 * Live hall screen built on LiveBaseActivity with LiveHallRepository as its presenter; it also
 * listens for weak-handler messages and for result callbacks. Two static starters launch it, and
 * one of them adds room and show ids and a share flag as extras. Any result code calls
 * IpDnsResolver.fetchIps(false, null), while the message and intent callbacks have empty bodies.
 */
package com.zalretor.live.business.pullstream.livehall;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.zalretor.live.base.LiveBaseActivity;
import com.zalretor.live.network.dns.IpDnsResolver;
import com.zalretor.live.utils.LivePermission;
import com.zalretor.live.utils.ResultListener;

/**
 * 直播大厅页面
 */
public class LiveHallActivity extends LiveBaseActivity<LiveHallRepository> implements WeakHandler.WeakMessageListener, ResultListener {

    /**
     * Extras go under room_key, show_key and source_key_share, with both ids passed as strings.
     */
    public static void startLiveHallWithRoom(Activity activity, String roomId, String showId) {
        Intent intent = new Intent(activity, LiveHallActivity.class);
        intent.putExtra("room_key", roomId);
        intent.putExtra("show_key", showId);
        intent.putExtra("source_key_share", true);
        activity.startActivity(intent);
    }

    public static void startLiveHall(Activity activity) {
        Intent intent = new Intent(activity, LiveHallActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void handleWeakMessage(Message msg) {

    }

    private WeakHandler weakHandler = new WeakHandler(this);
    private int pageIndex = 1;

    private int refreshCount = 0;
    private long refreshInterval = 200;
    private int pageSize = 6;
    private long lastRoomId = 0;

    private LivePermission permission = new LivePermission();

    /**
     * The result value is ignored; every call starts the same IP fetch.
     */
    @Override
    public void onResultCode(int result) {
        IpDnsResolver.getInstance().fetchIps(false, null);
    }

    @Override
    public void onResultIntent(Intent intent) {

    }
}
