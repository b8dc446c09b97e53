/*
 * Summary screen shown after a live broadcast ends. launch packs the cover URL, room id, show id
 * and a force-close flag into the intent. onCreate binds the views and calls loadRoomStopInfo,
 * which reads those extras and subscribes to StopRoomApi.stopRoom(showId) on the io scheduler,
 * observing on the main thread. On a response, showStopInfo fills in the duration, gift, audience
 * and diamond counts, loads the blurred cover and logs a close event; an error leaves the layout's
 * own contents in place.
 */
package com.zalretor.live.business.pushstream.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.lorvidor.lazymelon.commonlib.ImageLoader2;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.util.AppInfoUtils;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.GlideApp;
import com.zalretor.live.base.LiveBaseActivity;
import com.zalretor.live.business.pushstream.api.StopRoomApi;
import com.zalretor.live.log.push.StreamLogHelper;
import com.zalretor.live.network.entity.stream.RoomStopResponse;
import com.zalretor.live.utils.CommonUtils;
import com.zalretor.live.utils.TimeFormatter;
import com.zalretor.live.utils.image.BlurTransformation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PushStreamOverActivity extends LiveBaseActivity {
    private TextView durationView;
    private TextView userCountView;
    private TextView fansView;
    private TextView giftNumView;
    private TextView profitView;
    private TextView titleView;
    private TextView descView;
    private ImageView coverImageView;

    private Context context;
    private String coverUrl;
    private long roomId;
    private long showId;
    private boolean isForceClose = false;

    @Override
    protected BasePresenter createPresenter() {
        // mPresenter is later cast to StopRoomApi, and the return type of createStopRoomPresenter
        // keeps that cast valid for any override.
        return createStopRoomPresenter();
    }

    /**
     * The extra keys written here must match the ones read in loadRoomStopInfo.
     */
    public static void launch(Context context, String coverUrl, long roomId, long showId, boolean isForceClose) {
        Intent intent = new Intent(context, PushStreamOverActivity.class);
        intent.putExtra("coverImg", coverUrl);
        intent.putExtra("roomId", roomId);
        intent.putExtra("showId", showId);
        intent.putExtra("isForceClose", isForceClose);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_push_stream_over);
        durationView = findViewById(R.id.tv_push_over_duration);
        userCountView = findViewById(R.id.tv_push_over_usercount);
        fansView = findViewById(R.id.tv_push_over_fans_new);
        giftNumView = findViewById(R.id.tv_push_over_gift_num);
        profitView = findViewById(R.id.tv_push_over_shouyi);
        titleView = findViewById(R.id.tv_push_over_title);
        descView = findViewById(R.id.tv_push_over_desc);
        // The default description includes the app name, and showStopInfo may replace it with the
        // server's alert text.
        descView.setText(getString(R.string.live_push_over_desc, AppInfoUtils.getAppName(this)));
        coverImageView = findViewById(R.id.iv_live_cover);
        findViewById(R.id.iv_close_live).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        // Runs last because it touches descView, which must already be bound.
        loadRoomStopInfo();
    }

    protected StopRoomApi createStopRoomPresenter() {
        return StopRoomApi.getInstance();
    }

    private void loadRoomStopInfo() {
        coverUrl = getIntent().getStringExtra("coverImg");
        // Missing ids fall back to 0 and the flag falls back to false, and stopRoom is still sent
        // with that showId.
        roomId = getIntent().getLongExtra("roomId", 0);
        showId = getIntent().getLongExtra("showId", 0);
        isForceClose = getIntent().getBooleanExtra("isForceClose", false);
        // The description view is made visible only on a forced close, and its text can still be
        // changed later while it stays hidden.
        if (isForceClose) descView.setVisibility(View.VISIBLE);
        ((StopRoomApi) mPresenter).stopRoom(showId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RoomStopResponse>() {
                    @Override
                    public void accept(RoomStopResponse o) throws Exception {
                        onResponse(o);
                    }

                    public void onResponse(RoomStopResponse response) throws Exception {
                        if (response != null) {
                            showStopInfo(response);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable o) throws Exception {
                        onError(o);
                    }

                    // Errors are consumed here and nothing on screen changes. These include the
                    // "data error" that stopRoom raises when the response has no data.
                    public void onError(Throwable throwable) throws Exception {

                    }
                });
    }

    public void showStopInfo(RoomStopResponse response) {
        // The cover loads only while the activity is alive, but the counters below are set either
        // way.
        if (ImageLoader2.isContextAlive(PushStreamOverActivity.this)) {
            // The cover is drawn as a blurred bitmap, with the default background shown until it
            // loads.
            GlideApp.with(PushStreamOverActivity.this)
                    .asBitmap()
                    .placeholder(R.drawable.live_bg_default)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(15)))
                    .load(coverUrl)
                    .into(coverImageView);
        }

        durationView.setText(TimeFormatter.formatTime(response.getLive_duration()));
        giftNumView.setText(CommonUtils.formatCount(response.getGift_num()));
        userCountView.setText(CommonUtils.formatCount(response.getAudience_num()));
        // Expects getProfit() to be non-null.
        profitView.setText(CommonUtils.formatCount(response.getProfit().getDiamond()));
        // Server alert text replaces both title and description only when an alert with a
        // non-empty title is present. The description is copied as given, even if empty.
        if (response.getAlert_info() != null && !TextUtils.isEmpty(response.getAlert_info().getTitle())) {
            titleView.setText(response.getAlert_info().getTitle());
            descView.setText(response.getAlert_info().getDescription());
        }
        // Logged once per successful stop response, carrying the live duration from that response.
        StreamLogHelper.reportWithDuration(roomId, showId, "stream_close_confirm_clk", response.getLive_duration());
    }

    public void releaseContext() {
        context = null;
    }

    @Override
    protected void onDestroy() {
        // The context field is cleared before the base class tears down.
        releaseContext();
        super.onDestroy();
    }
}
