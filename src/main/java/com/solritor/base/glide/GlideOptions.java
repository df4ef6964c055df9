package com.solritor.base.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options kept by {@link GlideRequests}, in the form Glide's annotation processor
 * generates; the app defines no extra options, so everything comes from {@link RequestOptions}.
 */
@SuppressWarnings("deprecation")
public final class GlideOptions extends RequestOptions implements Cloneable {
}
