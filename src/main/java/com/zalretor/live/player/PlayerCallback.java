/*
 * Receives player events from a VideoPlayer and supplies the TextureView that the manager renders
 * into.
 */
package com.zalretor.live.player;

import android.view.TextureView;

public interface PlayerCallback {

    void onError(int code, String info);

    void onRenderingStart();

    void onInfo(int info, String msg);

    void onLoadingBegin();

    void onLoadingEnd();

    TextureView getTextureView();

    void onSurfaceDestroyed();

    void onCompletion();

    void onSeiData(int type, byte[] bytes);

    void onRelease();
}
