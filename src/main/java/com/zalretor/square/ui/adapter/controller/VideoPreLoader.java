/*
 * Warms caches for feed items about to show. From a start position it takes up to count items with
 * a non-empty play url and asks the video cache proxy to preload each url on UiThreadPool. It also
 * preloads each item's logo at the computed cell width and height, and its blur image at a square
 * preload size, through ImageLoader2. canPlay asks the proxy whether a key is cached, and
 * onPlayStopped deletes the cached file so the next play fetches it again.
 */
package com.zalretor.square.ui.adapter.controller;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.danikula.videocache.HttpProxyCacheServer;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.util.VideoLayoutUtil;
import com.zalretor.android.lib.AppManger;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.util.SquareLog;

import java.io.File;
import java.util.List;

public class VideoPreLoader implements CellCallback<ListBean> {

    private Context ctx;

    public VideoPreLoader(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    private HttpProxyCacheServer getVideoProxy(){
        return AppManger.getInstance().getM().getVideoProxy();
    }

    /**
     * The key is checked against the proxy's cache, so it has to be the play url, as preloaded
     * below.
     */
    @Override
    public boolean canPlay(String id) {
        return getVideoProxy().isCached(id);
    }

    /**
     * Empty string marks an item with no playable video; onRangeChanged skips those.
     */
    private String playUrlOf(ListBean feed) {
        if (feed.getContent()!=null && feed.getContent().getVideo()!=null){
            if (!TextUtils.isEmpty(feed.getContent().getVideo().getPlayUrl())){
                return feed.getContent().getVideo().getPlayUrl();
            }
        }
        return "";
    }

    /**
     * Assumes content and video are present, which holds for items that passed playUrlOf.
     */
    private String logoOf(ListBean feed) {
        return feed.getContent().getVideo().getLogo();
    }

    private String blurOf(ListBean feed){
        return feed.getContent().getVideo().getBlur();
    }

    @Override
    public void onItemsLoaded(List<ListBean> feeds, int startPosition, String sourceTag) {
        // Initial load preloads at most 3 playable items from startPosition.
        onRangeChanged(feeds,startPosition,3,sourceTag);
    }

    @Override
    public void onRangeChanged(List<ListBean> feeds,int position, int count,String sourceTag) {
        // With 10 feeds, position 8 and count 3, only positions 8 and 9 are scanned. Items without
        // a url take no slot, so the scan runs past them until count are found or the list ends;
        // index ends as the number filled.
        int end = feeds.size();
        int preloadCount = count;
        String[] ids = new String[preloadCount];
        String[] logos = new String[preloadCount];
        String[] blurs = new String[preloadCount];
        String[] vids = new String[preloadCount];
        int[] positions = new int[preloadCount];
        int index = 0;
        while(position<end && index < count){
            ListBean feed = feeds.get(position);
            String id = playUrlOf(feed);
            if (!TextUtils.isEmpty(id)){
                ids[index] = id;
                logos[index] = logoOf(feed);
                blurs[index] = blurOf(feed);
                vids[index] = feed.getUnique_key();
                positions[index] = position;
                index++;
            }
            position++;
        }
        // Only the first index slots are filled; the rest stay null.
        for(int i = 0;i<index;i++){
            log(sourceTag,"preload position "+positions[i]+" vid "+vids[i]+" url "+ids[i]);
            int i_cpy = i;
            // The lambda needs an effectively final index, hence i_cpy; the proxy preload runs on
            // the pool while image preloads are queued through Glide.
            UiThreadPool.getInstance().execute(() -> cacheUrl(ids, i_cpy));

            if (logos[i] != null){
                int cellWidth = VideoLayoutUtil.computeItemWidth(ctx, feeds.get(positions[i]).getContent().getVideo());
                int cellHeight = VideoLayoutUtil.computeItemHeight(ctx, feeds.get(positions[i]).getContent().getVideo());
                ImageLoader2.with(ctx).load(logos[i]).override(cellWidth, cellHeight).diskCacheStrategy(DiskCacheStrategy.RESOURCE).preload();
            }

            if (blurs[i] != null){
                int blurSize = DensityUtil.getPreloadSize(ctx);
                ImageLoader2.with(ctx).load(blurs[i]).override(blurSize, blurSize).diskCacheStrategy(DiskCacheStrategy.RESOURCE).preload();
            }
        }
    }

    /** Run in background */
    private void cacheUrl(final String[] ids, int i) {
        getVideoProxy()
                .preload(ctx, ids[i]);
    }

    /**
     * Missing or undeletable files and proxy errors are ignored.
     */
    @Override
    public void onPlayStopped(String id) {
        try {
            File file = getVideoProxy().getCacheFile(id);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ignore) {}
    }

    private void log(String tag,String text){
        SquareLog.debug("[PreLoader] ["+tag+"] "+text);
    }
}
