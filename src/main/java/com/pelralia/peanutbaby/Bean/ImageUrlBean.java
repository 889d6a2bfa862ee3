/*
 * A Serializable holder for a single string; the address is set through the setter with no
 * validation.
 */
package com.pelralia.peanutbaby.Bean;

import java.io.Serializable;

/**
 * 一张大图的地址，装在列表里经 Intent 交给 ImageGallery。
 */
public class ImageUrlBean implements Serializable {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
