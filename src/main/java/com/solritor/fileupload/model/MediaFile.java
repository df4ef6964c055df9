package com.solritor.fileupload.model;

/**
 * The file of an upload task with what is known about it; stored in UploadTask.file as JSON.
 */
public class MediaFile {

    public String filePath;

    public String fileName;

    public boolean isImage;

    /**
     * EXIF form, "yyyy:MM:dd HH:mm:ss".
     */
    public String takeTime;

    public String longitude;

    public String latitude;

    public String orientation;

    public int width;

    public int height;

    /**
     * Turns an EXIF GPS value ("deg/1,min/1,sec/100") and its reference (N, S, E, W) into decimal
     * degrees, negative for S and W. A missing or malformed value gives 0.
     */
    public float convertRationalLatLonToFloat(String rationalString, String ref) {
        if (rationalString == null) {
            return 0;
        }
        try {
            String[] parts = rationalString.split(",");
            double result = 0;
            double unit = 1;
            for (int i = 0; i < 3; i++) {
                String[] pair = parts[i].trim().split("/");
                result += Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim()) / unit;
                unit *= 60;
            }
            if ("S".equals(ref) || "W".equals(ref)) {
                result = -result;
            }
            return (float) result;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
