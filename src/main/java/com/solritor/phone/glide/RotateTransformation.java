package com.solritor.phone.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Rotates a loaded bitmap by the angle given in degrees.
 */
public class RotateTransformation extends BitmapTransformation {
    private static final String ID = "com.solritor.phone.glide.RotateTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private int angle;

    public RotateTransformation(int degree) {
        angle = degree;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.rotateImage(toTransform, angle);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Only the class id goes into the cache key, so different angles share one cached entry.
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        // All instances compare equal regardless of angle, matching the cache key and hashCode.
        return o instanceof RotateTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
