/*
 * Handles a URI that asks to open one live room. It reads the room id and gift flag from the query
 * and fetches the room info on an I/O thread. It then waits on the IP DNS resolver before handing
 * the room to LivePagerActivity and finishing itself. Every failure path ends the activity, some
 * with a toast: no network, a null URI, bad or zero parameters, an empty response or a request
 * error. The activity shows nothing of its own; its job is only to forward and close.
 */
package com.zalretor.live.business.pullstream.liveroom;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.live.base.LiveBaseActivity;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.dns.IpDnsResolver;
import com.zalretor.live.network.entity.CommonRoomBean;
import com.zalretor.live.network.entity.RoomInfoReq;
import com.zalretor.live.network.entity.RoomInfoResponse;
import com.zalretor.live.network.entity.RoomResponse;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 接收打开直播详情页的请求
 */

public class LiveForwardActivity extends LiveBaseActivity {

    /**
     * getClass() gives the runtime class, so a subclass logs under its own name.
     */
    private final String tag = getClass().getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setNavigationBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.live_transparent));
        }

        fetchRoomInfo();
    }

    private void fetchRoomInfo() {

        // Checked before the URI is read, so an offline device gets a toast and closes without
        // sending a request.
        if (!NetworkUtil.isNetworkAvailable()) {
            Toaster.show(this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
            finish();
            return;
        }

        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
        }

        long roomId;
        boolean autoOpen;
        try {
            // Example: key_room_id=123&key_show_gift=true gives roomId 123 and autoOpen true. A
            // missing or non-numeric key_room_id makes parseLong throw, which lands in the catch
            // and closes the activity. parseBoolean never throws and yields false for anything but
            // "true", ignoring case.
            roomId = Long.parseLong(uri.getQueryParameter("key_room_id"));
            autoOpen = Boolean.parseBoolean(uri.getQueryParameter("key_show_gift"));
        } catch (Exception e) {
            V8Log.logError(tag, e.getMessage());
            finish();
            return;
        }

        // An id of 0 is treated as no room, and no request is sent.
        if (roomId == 0) {
            finish();
            return;
        }

        // The request body is the JSON of RoomInfoReq. The call runs on the RxJava io scheduler,
        // and both callbacks run on the Android main thread so they can show toasts and finish the
        // activity.
        Speedy.get().appendObservalApi(RoomApi.class)
                .getRoomInfo(new Gson().toJson(new RoomInfoReq(roomId)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<RealRsp<RoomInfoResponse>>) rsp -> {
                    onRoomInfoReceived(uri, autoOpen, rsp);
                }, (Consumer<Throwable>) error -> {
                    onRoomInfoError(error);
                });
    }

    private void onRoomInfoReceived(Uri uri, boolean autoOpen, RealRsp<RoomInfoResponse> rsp) throws Exception {
        // A missing wrapper, data or room object is handled the same way: a toast, then finish.
        if (rsp == null || rsp.data == null || rsp.data.getRoom() == null) {
            Toaster.show(AppContextHolder.getAppContext(), "\u623f\u95f4\u4e0d\u5b58\u5728");
            finish();
            return;
        }

        RoomResponse room = rsp.data.getRoom();

        // `source` may be missing, so give one if missing
        String source;
        // A failure while reading the parameter is logged and treated as empty, so a missing
        // source and an unreadable source both end up as stream_clk.
        try {
            source = uri.getQueryParameter("source");
        } catch (Exception e) {
            V8Log.logError(tag, e.getMessage());
            source = "";
        }
        if (TextUtils.isEmpty(source)) {
            source = "stream_clk";
        }

        // Copied into a final local so the anonymous callback below can capture it.
        final String finalSource = source;
        // The room is opened from the resolver callback, not here. Both outcomes open the same
        // room and differ only in the pull URL passed: the resolveUrl form when IPs are ready, the
        // raw pull URL otherwise.
        IpDnsResolver.getInstance().fetchIps(false, new IpDnsResolver.DnsCallback() {

            @Override
            public void onIpReady() {
                // use ip
                openPagerAndFinish(room.getNeed_cut(),
                        IpDnsResolver.getInstance().resolveUrl(room.getPull_stream_url()),
                        room.getVideo_encode_gop(),
                        room.getPull_360_stream_url(),
                        room.getCdn(),
                        room.getRoom_id(),
                        room.getShow_id(),
                        room.getAnchor().getUid(),
                        room.getPull_stream_url(),
                        room.getCover_img(),
                        finalSource,
                        null,
                        autoOpen, room);
            }

            @Override
            public void onIpUnavailable() {

                openPagerAndFinish(room.getNeed_cut(),
                        room.getPull_stream_url(),
                        room.getVideo_encode_gop(),
                        room.getPull_360_stream_url(),
                        room.getCdn(),
                        room.getRoom_id(),
                        room.getShow_id(),
                        room.getAnchor().getUid(),
                        room.getPull_stream_url(),
                        room.getCover_img(),
                        finalSource,
                        null,
                        autoOpen, room);
            }
        });
    }

    /**
     * Any request error shows a toast and closes the activity.
     */
    private void onRoomInfoError(Throwable throwable) throws Exception {
        Toaster.show(AppContextHolder.getAppContext(), "\u83b7\u53d6\u623f\u95f4\u4fe1\u606f\u5931\u8d25");
        finish();
    }

    /**
     * Wraps the room in a one-element list, so the pager starts with just this room at index 0.
     * Page 0, page count 10 and an empty timestamp make the pager's first list request start from
     * the first page.
     */
    private void openPagerAndFinish(int needCut, String pullUrl, int gop, String fallbackUrl, int cdn, long roomId, long showId, long uid, String rawPullUrl, String coverImgUrl, String source, String action, boolean autoOpen, CommonRoomBean bean) {
        List<CommonRoomBean> beans = new ArrayList<>();
        beans.add(bean);
        V8Log.logError("LM", "--mm--bean " + bean.getRoom_id());
        LivePagerActivity.start(this, bean, 0, 10, "", beans, source, action, autoOpen);
        // Finishing right after start keeps this forwarding screen out of the back stack.
        finish();
    }
}
