/*
 * Tracks one DownloaderWrapper per video id and starts or stops downloads for videos given
 * directly or by group and index in VideoFeedCache. Every start and stop runs under one static
 * lock, so the map is changed by one thread at a time. A start is a no-op while a wrapper for that
 * id is still downloading; otherwise a new wrapper replaces any idle one. A stop removes the entry
 * whether or not it was running, and stopAllDownloads stops running wrappers and empties the map.
 */
package com.lorvidor.lazymelon.ui.feed;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.network.download.DownloaderWrapper;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.HashMap;

public class VideoDownloadManager {
    private static final VideoDownloadManager instance = new VideoDownloadManager();
    /**
     * Guards downloaders; putDownloader and removeDownloader assume the caller already holds it.
     */
    private static final Object lock = new Object();
    /**
     * Keys are held strongly, so entries stay until they are removed or cleared.
     */
    private HashMap<Long, DownloaderWrapper> downloaders = new HashMap<>(5);

    private VideoDownloadManager() {
    }

    public static VideoDownloadManager getInstance() {
        return instance;
    }

    private void putDownloader(long vid, DownloaderWrapper wrapper) {
        downloaders.put(vid, wrapper);
    }

    /**
     * Returns null when no wrapper is stored for the id.
     */
    private DownloaderWrapper removeDownloader(long vid) {
        return downloaders.remove(vid);
    }

    public void stopDownloadAt(int groupAt, int videoAt) {
        synchronized (lock) {
            try {
                // VideoFeedCache.getVideo returns null for positions out of range, so bad indices
                // make this call a no-op.
                VideoData currentVideo = VideoFeedCache.getInstance().getVideo(groupAt, videoAt);
                if (currentVideo != null) {
                    // The entry is removed before the running check, so a wrapper that already
                    // finished is dropped from the map too.
                    DownloaderWrapper wrapper = removeDownloader(currentVideo.getVid());
                    if (wrapper != null && wrapper.isDownloading()) {
                        wrapper.stopDownloading();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopDownload(VideoData videoData) {
        synchronized (lock) {
            try {
                if (videoData != null) {
                    DownloaderWrapper wrapper = removeDownloader(videoData.getVid());
                    if (wrapper != null && wrapper.isDownloading()) {
                        wrapper.stopDownloading();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startDownloadAt(int groupAt, int videoAt) {
        synchronized (lock) {
            try {
                VideoData currentVideo = VideoFeedCache.getInstance().getVideo(groupAt, videoAt);
                if (currentVideo == null) {
                    return;
                }
                DownloaderWrapper wrapper = downloaders.get(currentVideo.getVid());
                // Only a wrapper that is still downloading blocks a new start; for example,
                // calling this twice for the same running video starts one download, while a
                // finished or stopped wrapper is replaced by a fresh one rather than restarted.
                if (wrapper != null && wrapper.isDownloading()) {
                    //don't start duplicate download
                } else {
                    DownloaderWrapper downloader = new DownloaderWrapper(MainApplication
                            .getInstance(), MainApplication.getInstance().getUdid2(),
                            currentVideo, null);
                    putDownloader(currentVideo.getVid(), downloader);
                    downloader.startDownloading();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startDownload(VideoData videoData) {
        synchronized (lock) {
            try {
                if (videoData != null) {
                    DownloaderWrapper wrapper = downloaders.get(videoData.getVid());
                    if (wrapper != null && wrapper.isDownloading()) {
                        //don't start duplicate download
                    } else {
                        DownloaderWrapper downloader = new DownloaderWrapper(MainApplication
                                .getInstance(), MainApplication.getInstance().getUdid2(),
                                videoData, null);
                        putDownloader(videoData.getVid(), downloader);
                        downloader.startDownloading();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopAllDownloads() {
        synchronized (lock) {
            if (!downloaders.isEmpty()) {
                // Wrappers are stopped while iterating and the map is cleared only after the loop,
                // so the key set is not changed mid-iteration.
                for (long key : downloaders.keySet()) {
                    if (downloaders.get(key) != null && downloaders.get(key).isDownloading()) {
                        downloaders.get(key).stopDownloading();
                    }
                }
                downloaders.clear();
            }
        }
    }
}
