package com.pelvonex.sstravelapplication;

import com.bumptech.glide.request.RequestOptions;

/** The request options type of the app's Glide API (GlideRequests keeps its defaults as this). */
public final class GlideOptions extends RequestOptions {
}
