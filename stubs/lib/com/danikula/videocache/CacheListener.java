// Stand-in for com.danikula:videocache's CacheListener (AndroidVideoCache, not served): told how much
// of a video the cache holds.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
