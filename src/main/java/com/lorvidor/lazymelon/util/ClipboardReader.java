package com.lorvidor.lazymelon.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and clears the text on the clipboard (where an invitation code may wait). create makes
 * the shared reader; it is null on a device without a clipboard.
 */
public class ClipboardReader {
    private static ClipboardReader instance;

    private final ClipboardManager clipboard;

    private ClipboardReader(ClipboardManager clipboard) {
        this.clipboard = clipboard;
    }

    public static synchronized ClipboardReader create(Context context) {
        if (instance == null) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                instance = new ClipboardReader(cm);
            }
        }
        return instance;
    }

    public static synchronized ClipboardReader getInstance() {
        return instance;
    }

    /** The first item of the clip as text, or null when the clipboard is empty. */
    public String readClipText() {
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    public void clear() {
        clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
    }
}
