package com.solritor.module;

/**
 * A cloud photo or video; suffix is the file type given by the server.
 */
public class Photo {
    public int id;
    public String uuid;
    public String suffix;
    public String url;
    public int angle;
    public boolean favorite;
    /**
     * Sized URLs cached on the client.
     */
    public String showThumbnailUrl;
    public String showUrl;

    public String getUrl() {
        return url;
    }

    /**
     * Case does not matter, and a null suffix is not a GIF.
     */
    public boolean isGif() {
        return "gif".equalsIgnoreCase(suffix);
    }

    /**
     * A null or unlisted suffix counts as a photo, not a video.
     */
    public boolean isVideo() {
        if (suffix == null) {
            return false;
        }
        switch (suffix.toLowerCase()) {
            case "mp4":
            case "3gp":
            case "mov":
            case "mkv":
            case "webm":
                return true;
            default:
                return false;
        }
    }
}
