package com.tk.mediapicker.request;

import android.support.v4.app.Fragment;

/**
 * Opens the album picker from a fragment, whose onActivityResult receives the choice under
 * requestCode.
 */
public class AlbumRequest {
    public final Fragment fragment;
    public final int requestCode;
    public final boolean showGif;

    /**
     * Values are copied from the builder, so calls on the builder after build() leave this request
     * unchanged.
     */
    private AlbumRequest(Builder builder) {
        this.fragment = builder.fragment;
        this.requestCode = builder.requestCode;
        this.showGif = builder.showGif;
    }

    public static class Builder {
        private final Fragment fragment;
        private final int requestCode;
        /**
         * GIFs show unless this is turned off. AlbumActivity also defaults to true when the extra
         * is absent.
         */
        private boolean showGif = true;

        public Builder(Fragment fragment, int requestCode) {
            this.fragment = fragment;
            this.requestCode = requestCode;
        }

        /**
         * False leaves GIF images out of the grid.
         */
        public Builder showGifContent(boolean showGif) {
            this.showGif = showGif;
            return this;
        }

        public AlbumRequest build() {
            return new AlbumRequest(this);
        }
    }
}
