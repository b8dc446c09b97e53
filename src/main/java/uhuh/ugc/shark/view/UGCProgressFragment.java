package uhuh.ugc.shark.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;

/**
 * Covers the editor while the video is prepared for editing and shows how far it got, 0 to 100.
 */
public class UGCProgressFragment extends Fragment {
    private int progress;
    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ugc_progress_fragment, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.ugc_progress_bar);
        progressText = (TextView) view.findViewById(R.id.ugc_progress_text);
        setProgress(progress);
        return view;
    }

    protected int getLabel() {
        return R.string.ugc_progress_transfer;
    }

    /**
     * May come before the view exists: the value is kept and shown once it does.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressText.setText(progressText.getContext().getString(getLabel(), progress));
        }
    }
}
