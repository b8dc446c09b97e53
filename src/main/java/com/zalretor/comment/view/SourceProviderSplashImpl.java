package com.zalretor.comment.view;

import com.lorvidor.lazymelon.util.Md5Utils;
import com.zalretor.android.lib.AppManger;

import java.io.File;

/**
 * The splash picture: cached under the app's cache dir as splash/<md5 of its url>, so a picture
 * fetched once (by the main screen's prepare step) shows at once on the next start.
 */
public class SourceProviderSplashImpl extends BaseSourceProvider {

    public SourceProviderSplashImpl(String url) {
        super(url);
    }

    @Override
    public String getSourceLocalPath() {
        File dir = new File(AppManger.getInstance().getApp().getCacheDir(), "splash");
        return new File(dir, Md5Utils.md5(remoteUrl)).getAbsolutePath();
    }
}
