/* Replacement of OkGo (com.lzy.okgo): the cache modes the app names. NO_CACHE: every request goes to the network
 * and nothing is cached, which is all this replacement does. */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
