/*
 * Prefetches gift animation files. prefetchGifts asks the server for the gift list of a type off
 * the UI thread. It then builds one download item per gift resource plus one per threshold entry,
 * and hands them all to GiftDownloadManager for the gift folder with the .svga suffix.
 * downloadResource queues a single file the same way, and failures of the list request are
 * dropped.
 */
package com.zalretor.gift.widget;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.util.CollectionUtil;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.stone.Folder;
import com.zalretor.android.lib.stone.Stone;
import com.zalretor.gift.download.GiftDownloadManager;
import com.zalretor.gift.network.api.GiftApi;
import com.zalretor.gift.network.entity.DownloadItem;
import com.zalretor.gift.network.entity.Gift;
import com.zalretor.gift.network.entity.GiftReq;
import com.zalretor.gift.network.entity.GiftResp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GiftResourceLoader {

    /**
     * Storage folder for downloaded gift files, obtained once when the class loads.
     */
    public static final Folder giftFolder = Stone.get().obtainFolder("gift");

    /**
     * 预取礼物资源
     */
    public static void prefetchGifts(int type) {
        // Runs on the UiThreadPool executor; the request itself still subscribes on the io
        // scheduler.
        UiThreadPool.getInstance().execute(() -> fetchGifts(type));
    }

    private static void fetchGifts(int type) {
        requestGifts(type);
    }

    private static void requestGifts(int type) {
        // The request body is the GiftReq for this type, serialized to JSON in the data field;
        // results arrive on the main thread.
        Speedy.get().appendObservalApi(GiftApi.class)
                .fetchGifts(new Gson().toJson(new GiftReq(type)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(GiftResourceLoader::extractGiftResp)
                .subscribe(new Consumer<GiftResp>() {
                    @Override
                    public void accept(GiftResp resp) throws Exception {
                        // A reply without gifts downloads nothing.
                        if (resp == null || CollectionUtil.isCollectionEmpty(resp.getGiftList())) {
                            return;
                        }
                        List<DownloadItem> downloadItems = new ArrayList<>();
                        for (Gift gift : resp.getGiftList()) {
                            DownloadItem downloadItem = new DownloadItem();
                            downloadItem.setMd5(gift.getResourceMd5());
                            downloadItem.setUrl(gift.getResource());
                            downloadItems.add(downloadItem);
                            // Threshold entries add extra files, so a gift with two thresholds
                            // contributes three download items.
                            if (!CollectionUtil.isCollectionEmpty(gift.getThreshold())){
                                for (Gift.ThreshHold threshHold : gift.getThreshold()) {
                                    DownloadItem item = new DownloadItem();
                                    item.setMd5(threshHold.getResource_md5());
                                    item.setUrl(threshHold.getResource_url());
                                    downloadItems.add(item);
                                }
                            }
                        }
                        GiftDownloadManager.getInstance().downloadAll(
                                downloadItems, giftFolder.getStoragePath(), ".svga");
                    }
                }, new Consumer<Throwable>() {
                    // Request, parsing and mapping errors all end here and are ignored, with no
                    // retry.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 预取失败时忽略
                    }
                });
    }

    /**
     * Casts the untyped reply data. If it is null, RxJava 2's map rejects the null and the stream
     * goes to the error consumer instead of accept.
     */
    private static GiftResp extractGiftResp(RealRsp rsp) throws Exception {
        return (GiftResp) rsp.data;
    }

    /**
     * Downloads one file with the given MD5 into the same folder, with the same .svga suffix as
     * the prefetch.
     */
    public static void downloadResource(String url, String md5) {
        List<DownloadItem> downloadItems = new ArrayList<>();
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.setMd5(md5);
        downloadItem.setUrl(url);
        downloadItems.add(downloadItem);
        GiftDownloadManager.getInstance().downloadAll(downloadItems, giftFolder.getStoragePath(), ".svga");
    }
}
