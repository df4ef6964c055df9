package com.solritor.phone.photo.net;

import com.solritor.base.network.BaseResponse;

import java.util.List;

/**
 * The entries of one index category (for "group", the account's albums).
 */
public class PhotoIndexItemResponse extends BaseResponse {
    public List<Item> items;

    /**
     * One album: its cover photo url and angle, and how many photos it holds.
     */
    public static class Item {
        public int id;
        public String name;
        public int num;
        public String photo;
        public int angle;
        /**
         * The name at the last bind of an editable row; local only, never sent.
         */
        public transient String originalName;
    }
}
