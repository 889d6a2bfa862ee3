/*
 * Named product group with an id, a name and a list of banner entries. It is Serializable, but
 * that works only if the list object and each BannerInfo in it are serializable too.
 */
package com.pelralia.peanutbaby.Data;

import com.pelralia.peanutbaby.BannerLoop.BannerInfo;

import java.io.Serializable;
import java.util.List;

public class ProductGroup implements Serializable {
    private String id;
    private String name;
    /**
     * The list reference is stored and returned as is, so changes made through getCarousels or by
     * the caller's original list show up in this group.
     */
    private List<BannerInfo> mCarousels;

    /**
     * Leaves the list null, so callers must check it before iterating.
     */
    public ProductGroup() {
    }

    public ProductGroup(String id, String name, List<BannerInfo> carousels) {
        this.id = id;
        this.name = name;
        mCarousels = carousels;
    }

    /**
     * Includes the list through its own toString, so each BannerInfo's own toString decides how
     * the entries look.
     */
    @Override
    public String toString() {
        return "ProductGroup{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", mCarousels=" + mCarousels +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BannerInfo> getCarousels() {
        return mCarousels;
    }

    public void setCarousels(List<BannerInfo> carousels) {
        mCarousels = carousels;
    }
}
