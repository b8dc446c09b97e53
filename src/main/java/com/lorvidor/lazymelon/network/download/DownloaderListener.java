package com.lorvidor.lazymelon.network.download;

/**
 * Told when a DownloaderWrapper's video download ends: cancelled, or finished with its results.
 */
public interface DownloaderListener {
    void onCancelled();

    void onPostExecute(Boolean[] results);
}
