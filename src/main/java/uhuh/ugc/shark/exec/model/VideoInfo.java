package uhuh.ugc.shark.exec.model;

/**
 * What a video is: its frame size, rotation, duration in ms and bitrate, as read from the file's
 * metadata or from ffmpeg's output.
 */
public class VideoInfo {
    public int width;
    public int height;
    public int rotation;
    public long duration;
    public int bitrate;
}
