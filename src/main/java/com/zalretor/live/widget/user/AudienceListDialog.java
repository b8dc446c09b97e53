/*
 * Shows a bottom dialog listing a room's audience and loads that list from the server one page at
 * a time as the user scrolls. show() stores the room and anchor ids and builds the dialog. The
 * dialog's view converter finds the list and calls setupList(), which creates the adapter and
 * requests page 0 through loadPage(). Each time the adapter's load-more footer comes into view,
 * the next page is requested. Dismissing the dialog runs release(), which clears the context,
 * resets paging and cancels the request in flight.
 */
package com.zalretor.live.widget.user;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.adapter.RecyclerArrayAdapter;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.view.EasyRecyclerView;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.live.adapter.AudienceAdapter;
import com.zalretor.live.log.RoomLog;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.AudienceListReq;
import com.zalretor.live.network.entity.RoomAudienceResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

public class AudienceListDialog {
    private AudienceAdapter adapter;
    private EasyRecyclerView listView;

    /**
     * Zero-based page number sent with each request; onMoreShow advances it and release() sets it
     * back to 0.
     */
    private int pageIndex = 0;
    /**
     * Number of items asked for per page, and also the count onMoreShow compares the loaded data
     * against.
     */
    private int pageSize = 20;
    private Context context;
    /**
     * Holds only the subscription of the most recent request, stored in doOnSubscribe, so
     * release() can cancel that one request.
     */
    private Disposable disposable;
    private long roomId;
    private long anchorId;

    /**
     * The fields are stored before the dialog is built because setupList(), run from the view
     * converter, reads them to create the adapter and send the first request.
     */
    public void show(FragmentManager fragmentManager, Context context, long roomId, long anchorId) {
        this.context = context;
        this.roomId = roomId;
        this.anchorId = anchorId;

        SimpleDialog.newInstance()
                .setLayoutRes(R.layout.live_audience_list)
                .setViewConverter(new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder holder, final DialogFragment dialog) {
                        holder.findView(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismissAllowingStateLoss();
                                }
                            }
                        });
                        // The list view exists only once the dialog layout is inflated, so it is
                        // looked up here and setupList() must run after it.
                        listView = (EasyRecyclerView) holder.findView(R.id.rv_audience_list);
                        setupList();
                    }
                })
                .setShowBottom(true)
                .setAnimStyle(R.style.EnterExitAnimation)
                .setHeight(300)
                .setDimAmount(0.3f)
                .setDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Every dismissal, through the close view or any other way, ends in
                        // release().
                        release();
                    }
                })
                .showDialog(fragmentManager);

        RoomLog.eventWithOptionalUid("stream_room_audience_list_show", "", 0L);

    }

    private void setupList() {
        // The context is null after release(), so a converter that runs after dismissal creates no
        // adapter and sends no request.
        if (context == null) return;

        adapter = new AudienceAdapter(context, roomId, anchorId);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);

        adapter.setMore(R.layout.item_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // a full page means there may be more to load
                if (adapter.getAllData() == null || adapter.getAllData().size() < pageSize) {
                    adapter.stopMore();
                } else {
                    pageIndex++;
                    loadPage(pageIndex);
                }
            }

            @Override
            public void onMoreClick() {

            }
        });

        adapter.setNoMore(R.layout.item_nomore);
        // Starts from whatever pageIndex holds, which is 0 on a new instance and after release().
        loadPage(pageIndex);
    }

    public void loadPage(int page) {
        // The request body is the JSON form of an AudienceListReq built from the anchor id, the
        // page and the page size. The call runs on the io scheduler and the result is delivered on
        // the main thread.
        Speedy.get().appendObservalApi(RoomApi.class)
                .getAudienceList((new Gson().toJson(new AudienceListReq(anchorId, page, pageSize))))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        AudienceListDialog.this.disposable = disposable;
                    }
                })
                .map(new Function<RealRsp<RoomAudienceResponse>, RoomAudienceResponse>() {
                    @Override
                    public RoomAudienceResponse apply(RealRsp<RoomAudienceResponse> listRealRsp) throws Exception {
                        // A null wrapper is turned into an error so that it reaches the error
                        // consumer below. A null data field ends up there as well, because RxJava
                        // 2 rejects null values returned from map.
                        if (listRealRsp == null) throw new IllegalArgumentException("data error");
                        return listRealRsp.data;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RoomAudienceResponse>() {
                    @Override
                    public void accept(RoomAudienceResponse response) throws Exception {
                        // A missing or empty audience list is treated as the end of the data and
                        // stops the load-more footer.
                        if (response.getAudiences() != null && response.getAudiences().size() > 0) {
                            adapter.addAll(response.getAudiences());
                        } else {
                            adapter.stopMore();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure also stops the footer instead of leaving it waiting.
                        if (adapter != null) {
                            adapter.stopMore();
                        }
                    }
                });
    }

    /**
     * Resetting pageIndex lets the same instance be shown again from page 0. Disposing the stored
     * subscription means a request still in flight never calls back into the adapter.
     */
    public void release() {
        context = null;
        pageIndex = 0;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
