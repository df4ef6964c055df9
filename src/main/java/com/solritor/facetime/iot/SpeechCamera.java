package com.solritor.facetime.iot;

import com.solritor.module.Camera;

/**
 * <code>
 * 打开摄像头
 * {"camera_id": ""aaaaaa"}
 * 关开摄像头
 * {}
 * 开关语音识别
 * {}
 * <code/>
 */
public class SpeechCamera {
    /**
     * Camera to open; absent for the other commands.
     */
    public Camera camera;
}
