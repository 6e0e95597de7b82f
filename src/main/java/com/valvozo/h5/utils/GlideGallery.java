package com.valvozo.h5.utils;

import com.bumptech.glide.e_2;

/**
 * Both overrides forward straight to Glide. The constructor flags pass to the superclass
 * unchanged.
 */
public class GlideGallery extends cn.finalteam.galleryfinal.e {

    public GlideGallery(boolean isMutex, boolean isAutoFocus) {
        super(isMutex, isAutoFocus);
    }

    @Override
    public void b() {
        e_2.a(a()).c();
    }

    @Override
    public void c() {
        e_2.a(a()).b();
    }
}
