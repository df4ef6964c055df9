/*
 * Extends Glide's RequestManager so every request it hands out is typed as GlideRequest, letting
 * callers chain its methods without casting. as builds each GlideRequest; the as, load and
 * download methods call the base versions and cast the results, and setRequestOptions keeps stored
 * defaults as GlideOptions.
 */
package com.solritor.base.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    /**
     * Passes everything to the base manager, which ties its requests to the given lifecycle.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every typed request is created here; the casts in the methods below hold only because
        // the base class builds its requests through as().
        return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Merges the given options into the current defaults and returns this manager, so casting
        // back to GlideRequests is valid.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Replaces the current defaults instead of merging into them; the base returns this
        // manager, which makes the cast valid.
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * @return {@link GlideRequest<Bitmap>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // The result decodes to a Bitmap even when the source is an animated image such as a GIF.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * @return {@link GlideRequest<com.bumptech.glide.load.resource.gif.GifDrawable>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<GifDrawable> asGif() {
        // Only GIF sources succeed here; other images fail to decode as GifDrawable.
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    /**
     * @return {@link GlideRequest<android.graphics.drawable.Drawable>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {
        // This is the default resource type; every load overload below builds on a Drawable
        // request.
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * @return {@link GlideRequest<android.graphics.drawable.Drawable>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        // A Bitmap already in memory is wrapped instead of fetched, and Glide keeps it out of the
        // disk cache.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    /**
     * @return {@link GlideRequest<android.graphics.drawable.Drawable>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    /**
     * @return {@link GlideRequest<android.graphics.drawable.Drawable>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        // The string can be a URL, a file path or a content URI; Glide chooses the loader from its
        // form.
        return (GlideRequest<Drawable>) super.load(string);
    }

    /**
     * @return {@link GlideRequest<android.graphics.drawable.Drawable>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    /**
     * @return {@link GlideRequest<android.graphics.drawable.Drawable>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    /**
     * @return {@link GlideRequest<android.graphics.drawable.Drawable>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@DrawableRes @Nullable @RawRes Integer integer) {
        return (GlideRequest<Drawable>) super.load(integer);
    }

    /**
     * @return {@link GlideRequest<android.graphics.drawable.Drawable>}
     */
    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    /**
     * @return {@link GlideRequest<android.graphics.drawable.Drawable>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] bytes) {
        // Raw bytes are decoded directly and, unless options say otherwise, bypass Glide's caches.
        return (GlideRequest<Drawable>) super.load(bytes);
    }

    /**
     * @return {@link GlideRequest<android.graphics.drawable.Drawable>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Object model) {
        // Catch-all for any model with a registered loader; an unsupported type fails when the
        // request runs, not at this call.
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * @return {@link GlideRequest<java.io.File>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> downloadOnly() {
        // Fetches the source into Glide's disk cache and yields the cached File without decoding
        // it.
        return (GlideRequest<File>) super.downloadOnly();
    }

    /**
     * @return {@link GlideRequest<java.io.File>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        // Same as downloadOnly but with the model already set, so only a target or submit call
        // remains.
        return (GlideRequest<File>) super.download(model);
    }

    /**
     * @return {@link GlideRequest<java.io.File>}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> asFile() {
        // Yields a File result without the download-only defaults that downloadOnly applies.
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Keeps the stored defaults typed as GlideOptions: an instance already of that type is
        // stored as is, and any other is first copied onto a fresh GlideOptions.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }
}
