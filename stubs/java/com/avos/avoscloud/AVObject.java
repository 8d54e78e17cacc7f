// Stand-in for LeanCloud's AVObject: a class name and a map of values.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVObject {
    private final String mClassName;
    private final Map<String, Object> mValues = new HashMap<>();

    public AVObject(String className) {
        mClassName = className;
    }

    public String getClassName() {
        return mClassName;
    }

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
