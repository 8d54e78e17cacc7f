/*
 * Turns small non-negative integers into English words through a lookup table, and any other
 * integer into decimal digits.
 */
package com.valbenex.assistant.android.utils;

public class NumberUtils {

    private static final String[] WORDS = {"Zero", "One", "Two", "Three", "Four", "Five", "Six",
            "Seven", "Eight", "Nine", "Ten", "Eleven", "Twelve"};

    /**
     * The number written as a word ("One", "Two", ...) for 0 to 12, in digits beyond.
     */
    public static String translate(int n) {
        // Negative numbers and numbers from 13 up fall through to digits: -1 gives "-1" and 13
        // gives "13".
        if (n >= 0 && n < WORDS.length) {
            return WORDS[n];
        }
        return String.valueOf(n);
    }
}
