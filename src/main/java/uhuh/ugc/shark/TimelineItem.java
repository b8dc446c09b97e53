package uhuh.ugc.shark;

import android.view.View;

/**
 * A view placed on the edit timeline; its x and width give the segment it covers.
 */
public class TimelineItem {
    public View view;
}
