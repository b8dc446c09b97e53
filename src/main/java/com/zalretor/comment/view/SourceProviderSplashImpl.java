package com.zalretor.comment.view;

import com.zalretor.android.lib.stone.Stone;

import java.io.File;

/**
 * The splash picture: cached in the "splash" folder under a name taken from its URL.
 */
public class SourceProviderSplashImpl extends BaseSourceProvider {
    public SourceProviderSplashImpl(String url) {
        super(url);
    }

    @Override
    public String getSourceLocalPath() {
        return new File(Stone.get().obtainFolder("splash").getStoragePath(),
                "splash_" + Integer.toHexString(String.valueOf(remoteUrl).hashCode())).getAbsolutePath();
    }
}
