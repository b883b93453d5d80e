package com.norvivia.newlms.Utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Makes Glide generate GlideApp. */
@GlideModule
public final class LmsGlideModule extends AppGlideModule {
}
