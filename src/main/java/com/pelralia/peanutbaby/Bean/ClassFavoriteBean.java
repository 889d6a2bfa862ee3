/*
 * Realm-persisted favourite entry made of four strings (id, image URL, title, date), read and
 * written only through plain getters and setters with no checks, so any field may be null until it
 * is set.
 */
package com.pelralia.peanutbaby.Bean;

import io.realm.RealmObject;

/**
 * Extending RealmObject makes each instance a row in the Realm store, and every private field
 * becomes a stored column.
 */
public class ClassFavoriteBean extends RealmObject{
    private String id;
    private String imgUrl;
    private String title;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
