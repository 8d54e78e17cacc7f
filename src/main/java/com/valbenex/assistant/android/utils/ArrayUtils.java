/*
 * Joins array, list or set elements into one comma-separated string by appending each element plus
 * a comma and then deleting the final comma, so {1, 2, 3} gives "1,2,3".
 */
package com.valbenex.assistant.android.utils;

import java.util.List;
import java.util.Set;

public class ArrayUtils {
    /**
     * An empty array reaches deleteCharAt(-1), which throws StringIndexOutOfBoundsException.
     */
    public static String toArray(int[] portraitIds) {
        StringBuilder sb = new StringBuilder();
        for (int id : portraitIds) {
            sb.append(id + ",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Calls toString on each element, so a null element throws NullPointerException; an empty
     * array throws as in the int overload.
     */
    public static String toArray(Object[] objects) {
        StringBuilder sb = new StringBuilder();
        for (Object obj : objects) {
            sb.append(obj.toString() + ",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Null gives null and empty gives "", while the Set overload returns null for both; null
     * elements print as "null".
     */
    public static String toArray(List list) {
        if (list == null) return null;
        if (list.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (Object obj : list) {
            sb.append(obj + ",");
        }
        if (!list.isEmpty())
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public static String toArray(Set set) {
        if (set == null || set.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (Object obj : set) {
            sb.append(obj + ",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

}
