/*
 * Holds, as an eagerly created singleton, the executable name that every command string in the
 * command package starts with, and resolves a file path under the app's external cache directory.
 */
package uhuh.ugc.shark.task;

import android.content.Context;

import com.lorvidor.lazymelon.commonlib.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FontConfig {
    /**
     * No setter for this field exists in the class, so commands name the executable "ffmpeg" and
     * rely on it being found by name.
     */
    private String path = "ffmpeg";
    private static FontConfig instance = new FontConfig();
    private boolean loaded = false;
    private FontConfig() {
    }

    public static FontConfig getInstance() {
        return instance;
    }

    public String getPath() {
        return path;
    }


    /**
     * Builds <external cache>/shark/shark_font.conf and marks it executable if it is not already;
     * it does not create the file, and the result of setExecutable is ignored.
     */
    public String resolveConfigPath(Context context) {
        File workDir = new File(context.getExternalCacheDir(), "shark");
        File font = new File(workDir, "shark_font.conf");
        if (!font.canExecute()) {
            font.setExecutable(true);
        }
        return font.getAbsolutePath();
    }

    private void close(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignore) {
        }
    }

    void close(OutputStream stream) {
        IoUtils.closeQuietly(stream);
    }
}
