package uhuh.ugc.shark.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;

import java.io.File;
import java.io.FileOutputStream;

import uhuh.ugc.shark.exec.model.VideoInfo;

/**
 * One subtitle box over the preview: its text, of one of the style types, and a corner handle to
 * resize it. The active box shows its frame and handle.
 */
public class AssItemLayout extends RelativeLayout {
    private final TextView contentTx;
    private final ImageView adjust;
    private int type;
    private int status;
    private boolean active;
    private int immType;

    public AssItemLayout(Context context, int type) {
        super(context);
        contentTx = new TextView(context);
        contentTx.setId(generateViewId());
        contentTx.setTextColor(Color.WHITE);
        // readable on any frame of the video
        contentTx.setBackgroundResource(R.color.black_70_percent);
        addView(contentTx, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // the handle that scales the subtitle, at its lower right (the layout wraps the two)
        adjust = new ImageView(context);
        adjust.setImageResource(R.drawable.video_ass_adjust);
        LayoutParams adjustParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adjustParams.addRule(RIGHT_OF, contentTx.getId());
        adjustParams.addRule(ALIGN_BOTTOM, contentTx.getId());
        addView(adjust, adjustParams);
        setType(type);
    }

    public TextView getContentTx() {
        return contentTx;
    }

    public View getAdjust() {
        return adjust;
    }

    public String getAssContent() {
        return contentTx.getText().toString();
    }

    public void setAssContent(String content) {
        contentTx.setText(content);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void activate() {
        active = true;
        adjust.setVisibility(VISIBLE);
    }

    public void deactivate() {
        active = false;
        adjust.setVisibility(INVISIBLE);
    }

    public int getImmType() {
        return immType;
    }

    public void setImmType(int immType) {
        this.immType = immType;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Draws the text into dir/<hashCode>.png, scaled from the display to the video's width, for
     * the merge step to overlay.
     */
    public void render(File dir, VideoInfo videoInfo) {
        int width = Math.max(1, contentTx.getWidth());
        int height = Math.max(1, contentTx.getHeight());
        float scale = (float) videoInfo.width / getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        contentTx.draw(canvas);
        File out = new File(dir, Math.abs(hashCode()) + ".png");
        try {
            FileOutputStream stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }
}
