/*
 * Drives muted preview playback of one list item at a time through the shared VideoPlayerManager
 * and reveals its TextureView and marquee once frames arrive. startPreview stops whatever is
 * playing, hides the previous item's texture, binds the new show and views, then startPlayback
 * sets the source, prepares the player and installs RenderCallback, whose onRenderingStart makes
 * the views visible. The paused, released, interrupted and rendered flags live on a single shared
 * instance, so every caller sees and changes the same state. interrupt stops the player but keeps
 * the bound show and views so that restart can replay it, while release drops them and resets
 * position to -1.
 */
package com.zalretor.live.preview;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.zalretor.android.lib.AppManger;
import com.zalretor.live.adapter.MarqueueAdapter;
import com.zalretor.live.network.entity.RoomListResp;
import com.zalretor.live.player.PlayerCallback;
import com.zalretor.live.player.VideoPlayerManager;
import com.zalretor.live.widget.marqueue.MarqueueRecycler;

public class PreviewController {

    private boolean released;
    private boolean paused;
    private boolean interrupted;
    private boolean rendered;

    /**
     * -1 means no item is being previewed; startPreview returns early only when given the current
     * position, so any real index passes after a release.
     */
    private int position = -1;

    private TextureView textureView;

    private MarqueueAdapter marqueeAdapter;
    private MarqueueRecycler marqueeRecycler;
    private RoomListResp.ShowsBean currentShow;

    /**
     * The enum holder creates exactly one controller when the enum is initialised, so every call
     * returns the same object and shares its flags.
     */
    public static PreviewController getInstance() {
        return SingletonHolder.INSTANCE.getInstance();
    }

    public void startPreview(int newPosition, @NonNull RoomListResp.ShowsBean bean,
            @NonNull RecyclerView recyclerView, @NonNull TextureView textureView) {
        // A repeated request for the item already previewing is ignored, so repeated callbacks for
        // the same row do not restart its stream.
        if (position == newPosition) {
            return;
        }
        Log.e("LM", "--preview-- previewPosition " + position + "  p " + newPosition);

        position = newPosition;
        // The current stream is stopped before the source is switched; after this, paused is true,
        // so the same check inside startPlayback is skipped.
        if (!isPaused()) {
            pause(true);
        }
        // This hides the previously bound item's texture; the new texture is made visible only by
        // RenderCallback when rendering starts.
        if (this.textureView != null) {
            this.textureView.setVisibility(View.GONE);
        }
        // The caller's RecyclerView must actually be a MarqueueRecycler, or this cast throws
        // ClassCastException.
        bind(bean, (MarqueueRecycler)recyclerView, textureView);
        startPlayback(bean, true);
    }

    /**
     * Records the show and views that later calls act on and clears released and interrupted, but
     * leaves paused and position unchanged.
     */
    public void bind(RoomListResp.ShowsBean bean, MarqueueRecycler recycler,
            TextureView textureView) {
        currentShow = bean;
        this.marqueeRecycler = recycler;
        this.textureView = textureView;

        released = false;
        interrupted = false;
    }

    /**
     * The steps run in a fixed order: stop the player, fill the marquee, set the source, mute,
     * prepare through reset, and finally install the render callback.
     */
    private void startPlayback(@NonNull RoomListResp.ShowsBean bean, boolean marquee) {
        // On the restart path, paused has just been cleared, so this always stops the running
        // player before the new source is set.
        if (!getInstance().isPaused()) {
            getInstance().pause(true);
        }

        if (marquee) {
            setupMarquee(bean);
        }
        VideoPlayerManager.getInstance().setSource(bean.getPull_stream_url(), 0,
                bean.getVideo_encode_gop(), true);
        // Previews always play with the sound muted.
        VideoPlayerManager.getInstance().setMute(true);
        reset();
        Log.e("LM", "--preview-- prepared");
        VideoPlayerManager.getInstance().setCallback(new RenderCallback());
    }

    /**
     * The adapter and horizontal layout manager are replaced only when the show has rolling text;
     * with a null or empty list, the recycler keeps whatever it already had.
     */
    private void setupMarquee(RoomListResp.ShowsBean bean) {
        if (bean.getRolling_text() != null && bean.getRolling_text().size() > 0) {
            marqueeAdapter = new MarqueueAdapter(bean.getRolling_text());
            marqueeRecycler.setLayoutManager(new LinearLayoutManager(AppManger.getInstance().getApp(), LinearLayoutManager.HORIZONTAL, false));
            marqueeRecycler.setAdapter(marqueeAdapter);
        }
    }

    /**
     * Clears released and paused before preparing the player, so later pause and release calls are
     * not skipped by their guards.
     */
    public void reset() {
        released = false;
        paused = false;
        VideoPlayerManager.getInstance().prepare();
    }

    public void refreshMarquee() {
        if (marqueeRecycler != null) {
            marqueeRecycler.start();
        }
    }

    /**
     * The released flag makes repeated calls no-ops. All view references are dropped and position
     * returns to -1; currentShow is kept, but restart still returns early because the views are
     * now null.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        VideoPlayerManager.getInstance().release();

        if (marqueeRecycler != null) {
            marqueeRecycler.stop();
            marqueeRecycler.setVisibility(View.GONE);
        }

        if (textureView != null) {
            textureView.setVisibility(View.GONE);
        }

        marqueeRecycler = null;
        marqueeAdapter = null;
        textureView = null;
        interrupted = false;
        paused = false;
        rendered = false;
        position = -1;
    }

    /**
     * There is no paused guard here, so the texture is shown and the player resumed on every call,
     * even when it was not paused.
     */
    public void resume() {
        paused = false;

        if (textureView != null) {
            textureView.setVisibility(View.VISIBLE);
        }
        VideoPlayerManager.getInstance().resume(true);
        refreshMarquee();
    }

    /**
     * The paused flag makes repeated calls no-ops; stop set to true also stops the player after
     * pausing it.
     */
    public void pause(boolean stop) {
        if (paused) {
            return;
        }
        paused = true;

        VideoPlayerManager.getInstance().pause();
        if (stop) {
            VideoPlayerManager.getInstance().stop();
        }

        if (marqueeRecycler != null) {
            marqueeRecycler.stop();
        }
    }

    /**
     * Unlike release, this keeps position, currentShow and the views. Because position is kept,
     * startPreview for the same index returns early, so restart is the way to replay. Nothing on
     * the restart path clears interrupted; only setInterrupted, bind or release do.
     */
    public void interrupt() {
        // release, but remember scenes
        VideoPlayerManager.getInstance().stopAndReport();
        VideoPlayerManager.getInstance().release();
        interrupted = true;
        paused = true;

        if (marqueeRecycler != null) {
            marqueeRecycler.stop();
            marqueeRecycler.setVisibility(View.GONE);
        }

        if (textureView != null) {
            textureView.setVisibility(View.GONE);
        }
        rendered = false;
    }

    public void restart() {
        // There is nothing to replay if no show was ever bound or its views were released.
        if (currentShow == null || textureView == null || marqueeRecycler == null) {
            return;
        }
        released = false;
        paused = false;

        startPlayback(currentShow, true);
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Reads the controller's current textureView field on each call, so a later bind changes which
     * view the player renders to.
     */
    private class RenderCallback implements PlayerCallback {

        @Override
        public TextureView getTextureView() {
            return textureView;
        }

        @Override
        public void onRenderingStart() {
            Log.e("LM", "--preview-- onRenderStart " + textureView);
            textureView.setVisibility(View.VISIBLE);
            // After a release the texture is still shown, but the marquee is neither started nor
            // made visible.
            if (!released) {
                marqueeRecycler.start();
                marqueeRecycler.setVisibility(View.VISIBLE);
            }
            rendered = true;
        }

        /**
         * All remaining player events, loading, errors, SEI data and completion, are ignored by
         * the preview.
         */
        @Override
        public void onInfo(int type, String value) {

        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onSurfaceDestroyed() {

        }

        @Override
        public void onSeiData(int dataSize, byte[] seiData) {

        }

        @Override
        public void onError(int what, String msg) {

        }

        @Override
        public void onLoadingBegin() {
        }

        @Override
        public void onLoadingEnd() {
        }

        @Override
        public void onCompletion() {

        }
    }

    private enum SingletonHolder {
        INSTANCE;

        private PreviewController singleton = new PreviewController();

        private PreviewController getInstance() {
            return singleton;
        }
    }
}
