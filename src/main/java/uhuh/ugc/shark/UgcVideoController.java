package uhuh.ugc.shark;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;

/**
 * Plays the video being edited on the screen's TextureView, keeps the time views and the play
 * button in step, and is moved around by the timeline strip and the subtitle sliders.
 */
public class UgcVideoController implements TextureView.SurfaceTextureListener {

    private final Context context;
    private String videoPath;
    private EditSession editor;
    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;

    public UgcVideoController(Context context, String videoPath) {
        this.context = context;
        this.videoPath = videoPath;
    }

    public void attach(EditSession editor) {
        this.editor = editor;
        TextureView textureView = editor.getVideoTextureView();
        textureView.setSurfaceTextureListener(this);
        if (textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        if (surface != null) {
            open();
        }
    }

    private void open() {
        releasePlayer();
        prepared = false;
        player = new MediaPlayer();
        try {
            player.setDataSource(videoPath);
            player.setSurface(surface);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    editor.getTotalTimeView().setText(CacheFiles.formatTime(getDuration()));
                    refresh();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    editor.getPlayButton().setSelected(false);
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            Toaster.show(context, "视频播放出错，请重试");
        }
    }

    public void onPlayVideoClick(View view) {
        if (prepared && player.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void play() {
        if (prepared) {
            player.start();
            editor.getPlayButton().setSelected(true);
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        if (editor != null) {
            editor.getPlayButton().setSelected(false);
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(Math.max(0, Math.min(position, getDuration())));
        }
    }

    /** Moves the playhead by the given milliseconds. */
    public void seek(float delta) {
        seekTo(getCurrentPosition() + Math.round(delta));
    }

    /** Shows the current position in the time view. */
    public void refresh() {
        editor.getCurrentTimeView().setText(CacheFiles.formatTime(getCurrentPosition()));
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public void release() {
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        open();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
