package uhuh.android.lib.touch.listener;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import uhuh.ugc.shark.view.AssItemLayout;

/**
 * Dragging a subtitle box's corner handle grows or shrinks its text.
 */
public class AdjustTouchListener implements View.OnTouchListener {
    private final AssItemLayout itemLayout;
    private float lastX;

    public AdjustTouchListener(AssItemLayout itemLayout) {
        this.itemLayout = itemLayout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                TextView text = itemLayout.getContentTx();
                float size = Math.max(8, text.getTextSize() + (event.getRawX() - lastX) / 4);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                lastX = event.getRawX();
                return true;
            default:
                return true;
        }
    }
}
