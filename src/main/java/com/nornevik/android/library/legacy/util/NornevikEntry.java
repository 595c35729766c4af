/*
 * Immutable pair whose key and value are fixed by the constructor and only read through the
 * getters afterwards.
 */
package com.nornevik.android.library.legacy.util;

/**
 * A key with its value (e.g. a medal kind with its picture).
 */
public class NornevikEntry<K, V> {

    private final K key;

    private final V value;

    public NornevikEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
