/*
 * Holds one entry of the photo selector: its kind, which defaults to TYPE_PICTURE, plus a path and
 * a thumbnail path that can only be read.
 */
package com.lorvidor.lazymelon.uhrn.photo_selector;

public class MediaData {

    public enum Type {
        TYPE_PLUS,
        TYPE_PICTURE
    }

    private Type type = Type.TYPE_PICTURE;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    private String path;

    private String thumbnailPath;

    public String getPath() {
        return path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
