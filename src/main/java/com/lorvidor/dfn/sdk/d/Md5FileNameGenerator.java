/*
 * Names video-cache files with Md5Util.md5 of the URI, so equal URIs share one name.
 */
package com.lorvidor.dfn.sdk.d;

import com.danikula.videocache.file.FileNameGenerator;

public class Md5FileNameGenerator implements FileNameGenerator {

    public Md5FileNameGenerator() {
    }

    @Override
    public String generate(String imageUri) {
        return Md5Util.md5(imageUri);
    }
}
