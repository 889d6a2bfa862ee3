/* Stand-in for the dou361 ijkplayer fork (com.dou361.ijkplayer): one play source of PlayerView. */
package com.dou361.ijkplayer.bean;

public class VideoijkBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
