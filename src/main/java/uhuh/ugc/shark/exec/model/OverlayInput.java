package uhuh.ugc.shark.exec.model;

/**
 * One image laid over the video at (x, y) from start to end seconds, with the subtitle text it
 * shows.
 */
public class OverlayInput {
    private String imagePath;
    private int x;
    private int y;
    private int start;
    private int end;
    private String assContent;

    public String getPath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getStartTime() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEndTime() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getAssContent() {
        return assContent;
    }

    public void setAssContent(String assContent) {
        this.assContent = assContent;
    }
}
