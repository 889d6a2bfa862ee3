/*
 * Static holder: the private constructor blocks instances, and PlaybackItem keeps an unchangeable
 * id, uri and type.
 */
package com.pelralia.peanutbaby.exodemo;

import java.util.Locale;

/**
 * 可交给播放页的片源。
 */
public class PlaybackItems {

    private PlaybackItems() {
    }

    /**
     * contentType 取 PlayerActivity.TYPE_*；contentId 由名称去掉空白、转小写得到，如 "Apple master playlist"
     * 得到 "applemasterplaylist"。
     */
    public static class PlaybackItem {
        public final String contentId;
        public final String uri;
        public final int contentType;

        public PlaybackItem(String name, String uri, int type) {
            // Locale.US keeps lowercasing the same on devices whose default locale maps letters
            // differently; \s removes every whitespace character.
            this.contentId = name.toLowerCase(Locale.US).replaceAll("\\s", "");
            this.uri = uri;
            this.contentType = type;
        }
    }
}
