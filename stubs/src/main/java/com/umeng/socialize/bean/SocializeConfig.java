/* Replacement of Umeng social, old API (com.umeng.socialize): a(SHARE_MEDIA...) sets the platforms the share board
   lists, in that order. */
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

    public void a(SHARE_MEDIA... list) {
        platforms.clear();
        platforms.addAll(Arrays.asList(list));
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return new ArrayList<SHARE_MEDIA>(platforms);
    }
}
