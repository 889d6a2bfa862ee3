package com.pelralia.peanutbaby.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix (named in robolectric.properties): Robolectric's own TabActivity shadow hands out a
 * detached empty TabHost; this one lets Android's real TabActivity run, so MainActivity's tabs are
 * built and shown as on a device.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
    @RealObject
    private TabActivity real;

    @Implementation
    protected TabHost getTabHost() {
        return reflector(TabActivityReflector.class, real).getTabHost();
    }

    @Implementation
    protected TabWidget getTabWidget() {
        return reflector(TabActivityReflector.class, real).getTabWidget();
    }

    @ForType(TabActivity.class)
    interface TabActivityReflector {
        @Direct
        TabHost getTabHost();

        @Direct
        TabWidget getTabWidget();
    }
}
