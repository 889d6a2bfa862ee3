/*
 * Holds one tab's image string, label string and Fragment, plus a separate name that is set only
 * through setName.
 */
package com.pelralia.peanutbaby.customView.tabView;

import android.support.v4.app.Fragment;

public class TabItem {
    /**
     * Fields are public and also have getters and setters, so both paths reach the same values.
     */
    public String imageResId;
    public String lableResId;
    public Fragment tagFragmentClz;

    private String name;

    public TabItem() {
    }

    /**
     * Leaves the fragment null; use the three-argument constructor or setTagFragmentClz to attach
     * one.
     */
    public TabItem(String resId, String name) {
        imageResId = resId;
        lableResId = name;
    }

    public TabItem(String resId, String name, Fragment clz) {
        imageResId = resId;
        lableResId = name;
        tagFragmentClz = clz;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageResId() {
        return imageResId;
    }

    public void setImageResId(String imageResId) {
        this.imageResId = imageResId;
    }

    public String getLableResId() {
        return lableResId;
    }

    public void setLableResId(String lableResId) {
        this.lableResId = lableResId;
    }

    public Fragment getTagFragmentClz() {
        return tagFragmentClz;
    }

    public void setTagFragmentClz(Fragment tagFragmentClz) {
        this.tagFragmentClz = tagFragmentClz;
    }

}
