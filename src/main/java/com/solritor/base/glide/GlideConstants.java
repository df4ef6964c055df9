/*
 * Cache sizes in bytes: 300 * 1024 * 1024 is 314,572,800 and 200 * 1024 * 1024 is 209,715,200,
 * both within int range.
 */
package com.solritor.base.glide;

public class GlideConstants {

    public static final int GLIDE_PAD_CACHE_SIZE = 300 * 1024 * 1024;
    public static final int GLIDE_PHONE_CACHE_SIZE = 200 * 1024 * 1024;
    public static final String GLIDE_PAD_CACHE_FOLDER_NAME = "GlideCache";
}
