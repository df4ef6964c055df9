/*
 * Configures the app-wide Glide instance with a disk LRU cache in Constants.downloadDirectoryPath
 * capped at the phone size, 209,715,200 bytes. Scanning the manifest for older-style modules is
 * turned off.
 */
package com.solritor.base.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.solritor.base.Constants;

public class IAppGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        builder.setDiskCache(
                new DiskLruCacheFactory(Constants.downloadDirectoryPath,
                        GlideConstants.GLIDE_PHONE_CACHE_SIZE)
        );
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
