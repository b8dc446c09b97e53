/*
 * Defines an ARouter provider contract that builds ShareParams asynchronously for a VideoData,
 * optionally starting from an Activity or a given share type.
 */
package com.lorvidor.lazymelon.feed.api;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lorvidor.lazymelon.feed.ShareParams;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.login.wechat.WXShareManager;

import io.reactivex.Observable;

/**
 * Video share related services.
 */
public interface VideoShareService extends IProvider {

    Observable<ShareParams> prepareShareFromActivity(Activity activity, VideoData video);

    Observable<ShareParams> prepareShare(VideoData video);

    /**
     * The share type given here can later drive ShareParams.isMiniProgramShareable.
     */
    Observable<ShareParams> prepareShareOfType(WXShareManager.ShareType shareType, VideoData video);
}
