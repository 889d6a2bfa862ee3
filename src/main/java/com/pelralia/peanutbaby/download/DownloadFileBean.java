/*
 * Realm-persisted record of one downloaded file: its name, id and URL, plus the id and name of the
 * album it belongs to.
 */
package com.pelralia.peanutbaby.download;

import io.realm.RealmObject;

public class DownloadFileBean extends RealmObject {
    /**
     * Package-private fields with plain accessors; albumId and albumName use the same field names
     * as VideoAlbumBean.
     */
    String fileName;
    String fileId;
    String fileUrl;
    String albumId;
    String albumName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

}
