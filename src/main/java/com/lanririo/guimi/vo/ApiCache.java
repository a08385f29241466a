/*
 * Options a response handler reads: cacheType picks the stored key, and with isCache false the
 * handler neither reads nor writes a copy.
 */
package com.lanririo.guimi.vo;

/** Whether a request's answer is cached (and the last one shown first), and under which type. */
public class ApiCache {

    public boolean isCache;
    public int cacheType;

    public ApiCache(boolean isCache, int cacheType) {
        this.isCache = isCache;
        this.cacheType = cacheType;
    }
}
