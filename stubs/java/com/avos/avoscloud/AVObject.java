// Stand-in for LeanCloud's AVObject: a map of values (the class name is not kept).
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVObject {
    private final Map<String, Object> mValues = new HashMap<>();

    public AVObject(String className) {
    }

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
