package com.zalretor.android.lib.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.lazymelon.uikit.density.TouchDelegateUtils;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;

/**
 * View and clipboard helpers. Touch areas grow by a number of pixels on each side, through the
 * parent's TouchDelegate.
 */
public class AndroidUtil {
    private static final int DEFAULT_ENLARGE = 50;

    public static void setTouchDelegate(View view, int expand) {
        TouchDelegateUtils.expandTouchArea(view, expand, expand, expand, expand);
    }

    public static void enlargeViewTouchArea(View view, int expand) {
        setTouchDelegate(view, expand);
    }

    public static void enlargeViewTouchArea(View view) {
        setTouchDelegate(view, DEFAULT_ENLARGE);
    }

    public static void enlargeViewTopTouchArea(View view) {
        TouchDelegateUtils.expandTouchArea(view, 0, DEFAULT_ENLARGE, 0, 0);
    }

    /** Puts the text on the clipboard and shows the toast text. */
    public static void copyToClipboard(Context context, String text, String toast) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        if (!TextUtils.isEmpty(toast)) {
            Toaster.show(context, toast);
        }
    }

    /** The title view of a video player page: one line of white 16sp text. */
    public static TextView getPlayTitleTextView(Context context) {
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        return title;
    }
}
