package uhuh.ugc.shark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import uhuh.ugc.shark.EditSession;

/**
 * The layer over the preview that holds the subtitle boxes; boxes move only while drag is on.
 */
public class AssLayout extends RelativeLayout {
    private EditSession editor;
    private boolean enableDrag;

    public AssLayout(Context context) {
        super(context);
    }

    public AssLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditor(EditSession editor) {
        this.editor = editor;
    }

    public EditSession getEditor() {
        return editor;
    }

    public void setEnableDrag(boolean enableDrag) {
        this.enableDrag = enableDrag;
    }

    public boolean isEnableDrag() {
        return enableDrag;
    }

    public void removeItem(View item) {
        removeView(item);
    }

    public void clear() {
        removeAllViews();
    }
}
