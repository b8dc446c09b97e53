package com.lorvidor.lazymelon.feed.api;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lorvidor.lazymelon.feed.ShareParams;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.login.wechat.WXShareManager;

import io.reactivex.q;

/**
 * Video share related services.
 */
public interface VideoShareService extends IProvider {

    /**
     * Each method produces ShareParams for a video; the variants differ in the extra argument: an
     * activity or a share type.
     */
    q<ShareParams> prepareShareFromActivity(Activity activity, VideoData video);

    q<ShareParams> prepareShare(VideoData video);

    q<ShareParams> prepareShareOfType(WXShareManager.ShareType shareType, VideoData video);
}
