package com.solritor.module;

/**
 * Camera to open: {"camera_id": "..."}.
 */
public class Camera {
    public String camera_id;
}
