/*
 * Realm-persisted record pairing an album name with its id, each read and written through plain
 * accessors.
 */
package com.pelralia.peanutbaby.download;

import io.realm.RealmObject;

public class VideoAlbumBean extends RealmObject {
    private String albumName;
    private String albumId;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }
}
