package uhuh.ugc.shark.view;

import com.zalretor.android.jarvis.R;

/**
 * Covers the editor while the edited video is rendered, given a cover and uploaded.
 */
public class UGCUploadFragment extends UGCProgressFragment {
    @Override
    protected int getLabel() {
        return R.string.ugc_progress_upload;
    }
}
