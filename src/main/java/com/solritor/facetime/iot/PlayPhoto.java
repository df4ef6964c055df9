package com.solritor.facetime.iot;

/**
 * <code>
 * 及时传照片
 * {“type": "manage_photo",[{"load_by": "group", "id": 10000},{"load_by": "faces", "id": 10001},{"load_by": "faces", "id": 10002},{"load_by": "face", "id": 10003}]}
 * <p>
 * 有新照片上传
 * {“type": "new_photo", "items": [{“id": 10000, "thumbnail_url":"...","large_thumbnail_url":"", "description": "ABC"}, ...]}
 * <p>
 * 播放照片
 * {“type": "play_photo", "id": 10003}
 * <code/>
 */
public class PlayPhoto {
    /**
     * The documented field is "load_by"; this one is named loadby.
     */
    public String loadby;
    public int id;
}
