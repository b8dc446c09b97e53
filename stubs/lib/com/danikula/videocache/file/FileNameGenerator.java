// Stand-in for com.danikula:videocache's FileNameGenerator (AndroidVideoCache, not served): names
// the cache file of a video url.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
