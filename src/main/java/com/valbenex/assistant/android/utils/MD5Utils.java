/*
 * Hashes text with MD5 through Okio's ByteString and returns the hex string.
 */
package com.valbenex.assistant.android.utils;

import okio.ByteString;

public class MD5Utils {

    /**
     * The MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits.
     */
    public static String mD5(String text) {
        return ByteString.encodeUtf8(text).md5().hex();
    }
}
