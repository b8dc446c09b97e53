package uhuh.ugc.shark.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uhuh.android.lib.touch.listener.MoveTouchListener;
import uhuh.ugc.shark.EditSession;
import uhuh.ugc.shark.exec.model.VideoInfo;

/**
 * The layer over the preview where mosaic boxes are placed. Added boxes stay pending until
 * committed; export turns the committed boxes into ffmpeg delogo steps in video pixels.
 */
public class MosaicLayout extends AssLayout {
    private static final int BOX_SIZE = 200;

    private final List<View> committed = new ArrayList<>();
    private final List<View> pending = new ArrayList<>();
    private float timelineScale = 1f;

    public MosaicLayout(Context context) {
        super(context);
    }

    public MosaicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach(EditSession editor) {
        setEditor(editor);
    }

    /** True while boxes are being placed: they can then be dragged. */
    public void setEditorType(boolean editing) {
        setEnableDrag(editing);
    }

    public void addMosaic() {
        View box = new View(getContext());
        box.setBackgroundColor(Color.argb(0x99, 0x80, 0x80, 0x80));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BOX_SIZE, BOX_SIZE);
        params.addRule(CENTER_IN_PARENT);
        addView(box, params);
        box.setOnTouchListener(new MoveTouchListener(this));
        pending.add(box);
    }

    public void commit() {
        committed.addAll(pending);
        pending.clear();
    }

    public boolean hasMosaic() {
        return !committed.isEmpty();
    }

    @Override
    public void clear() {
        super.clear();
        committed.clear();
        pending.clear();
    }

    public void setTimelineScale(float scale) {
        this.timelineScale = scale;
    }

    /**
     * The delogo chain for the committed boxes. Alone (no subtitle overlays) it reads the source
     * and opens the quoted filter; otherwise it continues from the overlays' [tmp]. Empty when
     * there is no box (MergeCommand appends it to the overlays as text).
     */
    public String export(boolean alone) {
        if (committed.isEmpty() || getWidth() == 0) {
            return "";
        }
        VideoInfo info = getEditor().getVideoInfo();
        float sx = (float) info.width / getWidth();
        float sy = (float) info.height / getHeight();
        StringBuilder builder = new StringBuilder(alone ? "\"[0:v]" : "[tmp]");
        for (int i = 0; i < committed.size(); i++) {
            View box = committed.get(i);
            int x = Math.max(1, Math.round(box.getX() * sx));
            int y = Math.max(1, Math.round(box.getY() * sy));
            int w = Math.min(Math.round(box.getWidth() * sx), info.width - x - 1);
            int h = Math.min(Math.round(box.getHeight() * sy), info.height - y - 1);
            builder.append(i == 0 ? "" : ",");
            builder.append(String.format(Locale.US, "delogo=x=%d:y=%d:w=%d:h=%d", x, y, w, h));
        }
        builder.append("\"");
        return builder.toString();
    }
}
