package uhuh.android.lib.touch.listener;

import android.view.MotionEvent;
import android.view.View;

import uhuh.ugc.shark.view.AssItemLayout;
import uhuh.ugc.shark.view.AssLayout;

/**
 * Drags a subtitle box inside its layer while the layer allows dragging; a touch selects it.
 */
public class MoveTouchListener implements View.OnTouchListener {
    private final AssLayout assLayout;
    private float lastX;
    private float lastY;

    public MoveTouchListener(AssLayout assLayout) {
        this.assLayout = assLayout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!assLayout.isEnableDrag()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (assLayout.getEditor() != null && v instanceof AssItemLayout) {
                    assLayout.getEditor().getAssEditPanel().activateItem((AssItemLayout) v);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = v.getX() + event.getRawX() - lastX;
                float y = v.getY() + event.getRawY() - lastY;
                v.setX(Math.max(0, Math.min(x, assLayout.getWidth() - v.getWidth())));
                v.setY(Math.max(0, Math.min(y, assLayout.getHeight() - v.getHeight())));
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                return true;
        }
    }
}
