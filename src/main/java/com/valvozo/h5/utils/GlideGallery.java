/*
 * Pauses and resumes Glide's requests for the gallery's activity when the gallery library's
 * scroll-listener base class calls pause or resume; both flags go to that base class unchanged.
 */
package com.valvozo.h5.utils;

import com.bumptech.glide.Glide;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

public class GlideGallery extends PauseOnScrollListener {

    public GlideGallery(boolean isMutex, boolean isAutoFocus) {
        super(isMutex, isAutoFocus);
    }

    @Override
    public void resume() {
        Glide.with(getActivity()).resumeRequests();
    }

    @Override
    public void pause() {
        Glide.with(getActivity()).pauseRequests();
    }
}
