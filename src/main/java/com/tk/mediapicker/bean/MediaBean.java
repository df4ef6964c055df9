package com.tk.mediapicker.bean;

/**
 * A photo or video of the device's media store; two beans with the same path are the same item.
 */
public class MediaBean {
    private String path;
    private boolean video;
    /**
     * When the media store added it, in seconds.
     */
    public long date;

    public MediaBean(String path, boolean video, long date) {
        this.path = path;
        this.video = video;
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return video;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the path, so a chosen item matches a fresh bean of the same file. The
        // video flag and the date are ignored. The path must not be null.
        return o instanceof MediaBean && path.equals(((MediaBean) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
