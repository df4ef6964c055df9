package com.tk.mediapicker.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the picker: its name and its media, newest first.
 */
public class FolderBean {
    public String name;
    /**
     * Starts empty. The all-media folder has the whole sorted list assigned instead.
     */
    public List<MediaBean> medias = new ArrayList<>();

    public FolderBean(String name) {
        this.name = name;
    }
}
