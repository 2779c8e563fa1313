package com.atlassian.cache;

/** Stand-in for Atlassian's cache interface. */
public interface Cache<K, V> {
    V get(K key);
}
