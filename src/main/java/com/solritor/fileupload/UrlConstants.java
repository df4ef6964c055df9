/*
 * Relative endpoint paths for starting and ending a photo upload session.
 */
package com.solritor.fileupload;

public final class UrlConstants {

    public static final String PHOTO_UPLOAD_START = "photo/rest/session/upload/start";

    public static final String PHOTO_UPLOAD_END = "photo/rest/session/upload/end";
}
