package com.solritor.facetime.iot;

import java.util.List;

/**
 * <code>
 * 删除
 * {“type": "delete", "ids": [10000,10001,10002]}
 * <p>
 * 收藏
 * {”type": "favorite", "ids": [10000,10001,10002]}
 * 取消收藏
 * {”type": "unfavorite", "ids": [10000,10001,10002]}
 * <p>
 * 获取自家照片人脸分组
 * {”type": "group"}
 * <p>
 * 获取自家照片指定人脸分组
 * {”type": "face", "id": 10001}
 * <code/>
 */
public class ManagePhoto {
    /**
     * Operation to apply to the listed ids.
     */
    public ManagePhotoType type;
    public List<String> ids;

    public ManagePhoto(ManagePhotoType type, List<String> ids) {
        this.type = type;
        this.ids = ids;
    }

    public enum ManagePhotoType {
        /**
         * Enum constants are upper-case while the documented types are lower-case; matching
         * depends on the JSON parser.
         */
        DELETE,
        FAVORITE,
        UNFAVORITE,
        FACE,
        GROUP
    }
}
