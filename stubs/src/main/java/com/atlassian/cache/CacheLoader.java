package com.atlassian.cache;

/** Stand-in for Atlassian's interface: loads the value of a key missing from a cache. */
public interface CacheLoader<K, V> {
    V load(K key);
}
