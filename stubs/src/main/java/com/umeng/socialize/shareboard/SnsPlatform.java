/* Replacement of Umeng social (com.umeng.socialize): one entry of the share board; the listener reads the picked
   platform from its own argument, so the entry carries nothing. */
package com.umeng.socialize.shareboard;

public class SnsPlatform {

    SnsPlatform() {
    }
}
