package com.zalretor.live.utils;

/**
 * Result of a file download: the local path, or the url plus the throwable.
 */
public interface FileDownloadCallback {

    void onDownloaded(String path);

    void onDownloadFailed(String url, Throwable e);
}
