package com.valbenex.assistant.android.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Object storage pool for passing references by key
 */

public class StoragePool {

    /**
     * Reference storage area
     */
    private static ConcurrentHashMap<String, Object> STORAGE_MAPPER = new ConcurrentHashMap<>();

    private StoragePool() {}

    /**
     * Reference storage; null keys or contents are ignored
     *
     * @param key name label
     * @param content object content
     */
    public static void storage(String key, Object content) {
        // ConcurrentHashMap rejects null keys and values with an exception, so such calls are
        // dropped instead.
        if (key == null || content == null) {
            return;
        }
        STORAGE_MAPPER.put(key, content);
    }

    /**
     * Extract an object from the pool and remove it
     *
     * @param key name label
     * @return Object content
     */
    public static Object remove(String key) {
        if (key == null) {
            return null;
        }
        // Each stored object can be taken only once; a second call with the same key returns null.
        return STORAGE_MAPPER.remove(key);
    }

    /**
     * Empty
     */
    public static void clear() {
        STORAGE_MAPPER.clear();
    }

}
