/*
 * Shared constants: LODD_PIC_LIMIT set to 60, string keys that choose which photo set to load,
 * display labels for photo categories, and the avatar file name with a 250 crop size.
 */
package com.solritor.phone;

public class AppConstants {
    public final static int LODD_PIC_LIMIT = 60;
    /**
     * The LOAD_BY_ values are matched as plain strings, so each must stay distinct; two keys with
     * equal text could not be told apart.
     */
    public final static String LOAD_BY_ALL = "all";
    public final static String LOAD_BY_GROUP = "group";
    public final static String LOAD_BY_FRIEND = "friend";
    public final static String LOAD_BY_PLAY = "play";
    public final static String LOAD_BY_FAVORITE = "favorite";
    public final static String LOAD_BY_TAG = "tag";
    public final static String LOAD_BY_TIME = "time";
    public final static String LOAD_BY_TYPE = "type";
    public final static String LOAD_BY_LOCATION = "location";
    public final static String LOAD_BY_EMOTION = "emotion";
    public final static String LOAD_BY_FACE = "face";
    public final static String LOAD_BY_BIN = "bin";

    /**
     * Labels that are shown as text, including the spaces in "All Photos" and "My Favorite", so
     * edits change the display.
     */
    public final static String PHOTO_TIME = "Time";
    public final static String PHOTO_TYPES = "Types";
    public final static String PHOTO_LOCATION = "Locations";
    public final static String PHOTO_ALBUMS = "Albums";
    public final static String PHOTO_EMOTIONS = "Emotions";
    public final static String PHOTO_THINGS = "Things";
    public final static String PHOTO_FACE = "Face";
    public final static String PHOTO_VIDEOS = "Videos";
    public final static String PHOTO_FRIENDS = "Friends";
    public final static String PHOTO_ALL_PHOTOS = "All Photos";
    public final static String PHOTO_FAVORITE = "My Favorite";

    public final static String USER_HEADER_IMG = "avatar.jpg";
    public static final int CAMERA_HEADER_CROP_WH = 250;
}
