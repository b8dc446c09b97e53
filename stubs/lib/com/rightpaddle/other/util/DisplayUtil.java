// Stand-in for the rightpaddle UGC editor module (com.rightpaddle, a company-internal module, not
// published): dp to pixels for the screen.
package com.rightpaddle.other.util;

import android.content.Context;

public class DisplayUtil {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
