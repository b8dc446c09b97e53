/*
 * Carries a key, an enabled flag and an optional VideoInfo into Task.execute; key and enabled are
 * fixed at construction, while result can be set later.
 */
package uhuh.ugc.shark.task;

import uhuh.ugc.shark.exec.model.VideoInfo;

public class Options {
    final String key;
    final boolean enabled;

    public Options(boolean enabled, String key) {
        this.key = key;
        this.enabled = enabled;
    }

    VideoInfo result;

    public VideoInfo getResult() {
        return result;
    }

    public void setResult(VideoInfo result) {
        this.result = result;
    }


    /**
     * True only for a non-null 0; null or any other code counts as failure.
     */
    public static boolean isSuccessCode(Integer statusCode) {
        return statusCode != null && statusCode == 0;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
