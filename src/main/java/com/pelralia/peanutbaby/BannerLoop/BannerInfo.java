package com.pelralia.peanutbaby.BannerLoop;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 轮播图的一项: 图片地址和点击后执行的cmd。
 * ProductGroup 把它放进 Bundle 序列化, JSONObject 不能序列化, 所以 cmd 以字符串保存。
 */
public class BannerInfo implements Serializable {
    private String imageUrl;
    private String cmd;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * A banner without a cmd (the default local picture) gives null, which CMDUtil ignores.
     */
    public JSONObject getCmd() {
        if (cmd == null) {
            return null;
        }
        try {
            return new JSONObject(cmd);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setCmd(JSONObject cmd) {
        this.cmd = cmd == null ? null : cmd.toString();
    }
}
