package com.atlassian.cache;

/** Stand-in for Atlassian's cache manager interface. */
public interface CacheManager {
    <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader);
}
