/*
 * Holds one playable entry as values set once by the constructor. Getters exist only for id,
 * title, thumbnail and value.
 */
package com.pelralia.peanutbaby.model;

/**
 * 一个可播放的媒体项：相关视频，或课程讲义（type 为 "slides"，id 为空，value 为课程 id）。
 * sig 表示 value 作为地址播放前是否需要签名。
 */
public class VideoItem {

    private String id;
    private String title;
    private String desc;
    private String thumbnail;
    private String type;
    private String value;
    private boolean sig;

    /**
     * The seven arguments are positional. type and value are neighbouring strings, and so are
     * title, desc and thumbnail, so a swap among them compiles silently.
     */
    public VideoItem(String id, String title, String desc, String thumbnail,
                     String type, String value, boolean sig) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.thumbnail = thumbnail;
        this.type = type;
        this.value = value;
        this.sig = sig;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Returned exactly as stored. Whether it is an address or a course id depends on the type
     * passed to the constructor.
     */
    public String getValue() {
        return value;
    }
}
