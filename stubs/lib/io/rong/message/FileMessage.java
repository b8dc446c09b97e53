// Stand-in for RongCloud IM's FileMessage (the IM SDK, not served here): a file (the app's voice)
// by its URI.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {
    private final Uri fileUrl;
    private String extra;

    private FileMessage(Uri fileUrl) {
        this.fileUrl = fileUrl;
    }

    public static FileMessage obtain(Uri uri) {
        return new FileMessage(uri);
    }

    public Uri getFileUrl() {
        return fileUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
