package com.valvozo.h5;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView, keeping every URL it was asked to load, in order; like Android's, its
 * page URL is the last page loaded, not a javascript: call.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public final List<String> loads = new ArrayList<>();
    /** Height of the loaded page, in CSS pixels (a test's part: no page is laid out here). */
    public int contentHeight;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loads.add(url);
        super.loadUrl(url);
    }

    @Implementation
    protected int getContentHeight() {
        return contentHeight;
    }

    @Implementation
    protected float getScale() {
        return 1f;
    }

    @Implementation
    @Override
    protected String getUrl() {
        for (int i = loads.size() - 1; i >= 0; i--) {
            if (!loads.get(i).startsWith("javascript:")) {
                return loads.get(i);
            }
        }
        return null;
    }
}
