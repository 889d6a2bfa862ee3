package com.pelralia.peanutbaby.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix (named in robolectric.properties): replaces Robolectric's TabHost shadow, which only
 * records tab specs, so Android's real TabHost builds the indicators and starts the tab activities.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** The same for the tab specs, so each tab gets its real indicator and content. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
