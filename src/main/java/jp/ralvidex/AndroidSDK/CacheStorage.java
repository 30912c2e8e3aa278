/*
 * Contract for keyed cache stores: fetch, store, expiry setting and expired-row cleanup.
 */
package jp.ralvidex.AndroidSDK;

/**
 * Cache storage interface
 */
public interface CacheStorage {
    public CacheItem fetch(String key);
    public void store(CacheItem cacheItem);
    public void setExpireSec(int sec);
    public void cleanExpires();
}
