/*
 * Names each video cache file by the Md5Utils.md5 hash of its URL.
 */
package com.lorvidor.lazymelon.util;

import com.danikula.videocache.file.FileNameGenerator;

public class CacheFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String url) {
        return Md5Utils.md5(url);
    }
}
