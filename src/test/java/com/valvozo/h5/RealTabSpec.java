package com.valvozo.h5;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets Android's own TabHost.TabSpec run in Robolectric (see RealTabHost).
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
