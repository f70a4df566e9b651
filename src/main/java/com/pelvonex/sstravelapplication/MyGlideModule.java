/*
 * Registers the app's Glide module with Glide's default configuration.
 */
package com.pelvonex.sstravelapplication;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyGlideModule extends AppGlideModule {
}
