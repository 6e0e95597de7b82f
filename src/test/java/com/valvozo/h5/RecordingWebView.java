package com.valvozo.h5;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView, keeping every URL it was asked to load, in order.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public final List<String> loads = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loads.add(url);
        super.loadUrl(url);
    }
}
