/* Replacement of Umeng social, old API (com.umeng.socialize): the content shared to one platform, under the short
   member names the older screens call: d(text), a(title), b(target URL), a(image; not kept, as only text and links
   are shared). */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
    private String text = "";
    private String title = "";
    private String targetUrl = "";

    public void d(String text) {
        this.text = text;
    }

    public void a(String title) {
        this.title = title;
    }

    public void b(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void a(UMImage image) {
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public abstract SHARE_MEDIA getTargetPlatform();
}
