package com.solritor.base;

public class Constants {
    public static final int NETWORK_CALL_TIMEOUT_SECS = 30;

    // Glide's disk cache folder
    public static String downloadDirectoryPath = Configure.storage_folder() + "/glide";
}
