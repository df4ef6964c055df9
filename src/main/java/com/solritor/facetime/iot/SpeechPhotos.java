package com.solritor.facetime.iot;

import com.solritor.module.Photo;

import java.util.List;

/**
 * <code>
 * 跳转分享照片页面
 * {"share": true, "photos": [{}, {}]}
 * 打开照片
 * {"load_by": "group/faces", "id":1000}
 * 播放幻灯
 * {"play": true, "delay":5000}
 * <code/>
 */
public class SpeechPhotos {
    /**
     * Grouping used to load photos, as in the documented "group/faces".
     */
    public String load_by;
    public List<Photo> photos;
    public int id;
}
