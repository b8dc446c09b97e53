package uhuh.ugc.shark;

import android.view.TextureView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.param.UGCSuccessData;

import uhuh.ugc.shark.exec.RequestQueue;
import uhuh.ugc.shark.exec.model.VideoInfo;
import uhuh.ugc.shark.view.AssItemLayout;
import uhuh.ugc.shark.view.AssLayout;
import uhuh.ugc.shark.view.HorizontalScrollViewExt;

/**
 * The editing screen as its helpers (panels, strip, processor, uploader, merge command) see it.
 */
public interface EditSession {

    void startUpload(String title, String description, VideoInfo videoInfo);

    VideoInfo getVideoInfo();

    void onPublishSuccess(UGCSuccessData ugcSuccessData);

    void setUploadErrorCode(int errorCode);

    String getVideoPath();

    RequestQueue getVideoEditor();

    void onExit(int exitNumber);

    void setSureActive(boolean sureActive);

    boolean isMosaicMode();

    void onTimelineScaled(float scale);

    String exportMosaic();

    RelativeLayout getMosaicControlLayout();

    int getEditMode();

    InputMethodManager getInputMethodManager();

    RelativeLayout getBottomAssContainer();

    RelativeLayout getSelectContainer();

    RelativeLayout getSliderContainer();

    LinearLayout getFrameContainer();

    HorizontalScrollViewExt getScrollView();

    AssLayout getAssLayout();

    void initLeftRightMargin(View frameContainer);

    int getFrameIndex();

    TextView getTotalTimeView();

    TextView getCurrentTimeView();

    TextureView getVideoTextureView();

    ImageView getPlayButton();

    ThumbnailStrip getFrameSliderHelper();

    UgcVideoController getVideoController();

    AssEditPanel getAssEditPanel();

    UgcVideoProcessor getUploadHelper();

    void onAssItemSelected(AssItemLayout itemLayout);

    boolean isPreviewMode();
}
