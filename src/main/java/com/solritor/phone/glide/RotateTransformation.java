package com.solritor.phone.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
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
        // The angle goes into the cache key with the class id, so each angle has its own entry.
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(angle).array());
    }

    @Override
    public boolean equals(Object o) {
        // Instances compare equal only for the same angle, matching the cache key and hashCode.
        return o instanceof RotateTransformation && ((RotateTransformation) o).angle == angle;
    }

    @Override
    public int hashCode() {
        return 31 * ID.hashCode() + angle;
    }
}
