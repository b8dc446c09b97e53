package uhuh.ugc.shark;

import android.view.View;

import uhuh.ugc.shark.view.AssItemLayout;
import uhuh.ugc.shark.view.MultiSlider;

/**
 * One subtitle: its bar on the timeline (view), its box over the preview and its range slider.
 */
public class AssItemHolder extends TimelineItem {
    public AssItemLayout layout;
    public MultiSlider slider;

    public AssItemHolder(View view, AssItemLayout layout, MultiSlider slider) {
        this.view = view;
        this.layout = layout;
        this.slider = slider;
    }
}
