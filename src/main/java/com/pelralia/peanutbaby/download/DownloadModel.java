/*
 * Plain Serializable holder with one unchecked getter and setter per field, so any field stays
 * null until it is set.
 */
package com.pelralia.peanutbaby.download;

import java.io.Serializable;

/**
 * 一个课程视频下载任务附带的信息（视频 id、名称、地址、缩略图以及所属专辑），随任务保存在下载管理器中，
 * 下载完成后据此写入 DownloadFileBean 和 VideoAlbumBean。
 */
public class DownloadModel implements Serializable {

    /**
     * Default serialization writes these six fields as they are, so renaming or retyping one can
     * keep tasks stored earlier from reading back.
     */
    private String Id;
    private String Name;
    private String Url;
    private String IconUrl;
    private String AlbumId;
    private String AlbumName;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public void setIconUrl(String iconUrl) {
        IconUrl = iconUrl;
    }

    public String getAlbumId() {
        return AlbumId;
    }

    public void setAlbumId(String albumId) {
        AlbumId = albumId;
    }

    public String getAlbumName() {
        return AlbumName;
    }

    public void setAlbumName(String albumName) {
        AlbumName = albumName;
    }
}
