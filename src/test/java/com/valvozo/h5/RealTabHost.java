package com.valvozo.h5;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost run in Robolectric (its fake TabHost loses getCurrentTabView()).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
