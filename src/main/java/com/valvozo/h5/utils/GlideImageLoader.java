package com.valvozo.h5.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        // Final copy so the anonymous target below can capture it.
        final GFImageView imageViewFinal = imageView;
        e_2.a(activity)
                .a("file://" + path)
                .a(defaultDrawable)
                .b(defaultDrawable)
                .a(width, height)
                .a(DiskCacheStrategy.NONE)
                .a(true)
                .a(new com.bumptech.glide.request.b.e<com.bumptech.glide.load.resource.a.b>(imageViewFinal) {
                    @Override
                    protected void a(com.bumptech.glide.load.resource.a.b resource) {
                        imageViewFinal.setImageDrawable(resource);
                    }

                    @Override
                    public void a(com.bumptech.glide.request.a_2 request) {
                        // The request is kept under a keyed tag, which leaves the view's plain tag
                        // free. The getter below must read the same key.
                        imageViewFinal.setTag(com.valvozo.web.R.id.adapter_item_tag_key, request);
                    }

                    @Override
                    public com.bumptech.glide.request.a_2 c() {
                        return (com.bumptech.glide.request.a_2) imageViewFinal.getTag(com.valvozo.web.R.id.adapter_item_tag_key);
                    }
                });
    }

    @Override
    public void clearMemoryCache() {

    }
}
