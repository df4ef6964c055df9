package com.solritor.fileupload;

public class Constants {

    /**
     * ====================文件类别 task kind==========================
     */

    // 宝宝头像
    public static final String KIND_BABY = "baby";

    // device avatar
    public static final String KIND_DEVICE_AVATAR = "device_avatar";

    // account
    public static final String KIND_ACCOUNT_AVATAR = "account_avatar";

    // photo
    public static final String KIND_PHOTO = "photo";

    public static final String KIND_PHOTO_VIDEO_THUMBNAIL = "photo_video_thumbnail";

    /**
     * camera kind
     */
    public static final String KIND_CAMERA = "camera";

    /**
     * source
     */
    // from android phone
    public static final String SOURCE_ANDROID = "android";

    // from android tablet
    public static final String SOURCE_TABLET = "tablet";

}
